/*
 * Scores touches on each kind of face through CibleView.getScore(x, y), including faces with
 * several spots, where the nearest spot counts, and 3D and 2D animal zones. Two drawing tests lay
 * the view out at 100 by 100 px with native graphics to check how zoom and drag move the face and
 * which colour a corner gets. The last test shows that 2D codes turn into points only when they
 * are read, using the preferences of that moment.
 */
package champ.arc.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import champ.arc.fleche.Fleche;

import static champ.arc.score.CibleView.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * CibleView.getScore, the ring a touch hits, for each kind of face. Points are in target units
 * (1000 = face radius); the arrow's radius (16) is taken off the distance, so a touch at (0, y)
 * scores the ring at y - 16.
 */
public class CibleViewTest extends Appli {

    private static CibleView face(int type) {
        // Each call builds a new view, so no face carries state from another check.
        CibleView cible = new CibleView(RuntimeEnvironment.getApplication());
        cible.setType(type, false);
        return cible;
    }

    /** scores of touches at (0, y) for each y */
    private static int[] scores(int type, int... y) {
        CibleView cible = face(type);
        int[] s = new int[y.length];
        // Every touch is on the vertical axis, so the distance scored is y minus the arrow's 16.
        for (int i = 0; i < y.length; i++) s[i] = cible.getScore(0, y[i]);
        return s;
    }

    @Test
    public void tenRingFaceGivesXUnder50ThenBandsOf100AndReducedFacesAreCut() {
        // Traced: 66 gives 50, still X; 67 gives 51, a 10; 115 gives 99, still 10, while 116 gives
        // 100, already 9; 1015 gives 999, a 1, and 1016 gives 1000, off the face.
        assertArrayEquals(new int[]{100, 100, 10, 10, 9, 1, 0, 0},
                scores(CIBLE_ANGLAISE, 0, 66, 67, 115, 116, 1015, 1016, 3000));
        // (300, -400) lies 500 from the centre, 484 once the arrow is taken off, which falls in
        // ring 6.
        assertEquals("distance, not x or y alone", 6, face(CIBLE_ANGLAISE).getScore(300, -400));
        // Reduced faces stop after ring 6 or ring 5: 515 gives 499 and scores 6, while 517 gives
        // 501 and scores 0; TRISPOT ends at ring 6 as well.
        assertArrayEquals(new int[]{100, 6, 0}, scores(REDUITE_6, 66, 515, 517));
        assertArrayEquals(new int[]{5, 0}, scores(REDUITE_5, 615, 617));
        assertArrayEquals(new int[]{10, 6, 0}, scores(TRISPOT, 67, 515, 517));
    }

    @Test
    public void fieldHitMissAndWorcesterBands() {
        // Field scores 6 up to 50, 5 just beyond, 4 from 100, 1 at 499 and 0 from 500; hit-miss
        // scores 1 up to 100 and 0 from 101; Worcester scores 5 up to 99, 4 from 100 and 0 from
        // 500.
        assertArrayEquals(new int[]{6, 5, 4, 1, 0}, scores(CAMPAGNE, 66, 67, 116, 515, 516));
        assertArrayEquals(new int[]{1, 1, 0}, scores(HIT_MISS, 0, 116, 117));
        assertArrayEquals(new int[]{5, 5, 4, 1, 0}, scores(WORCESTER, 0, 115, 116, 515, 516));
    }

    @Test
    public void imperialGivesOddScoresAndBeursaultItsFourBands() {
        // Imperial bands are 200 wide: 9 up to 199, 7 from 200, 1 at 999, 0 from 1000. Beursault's
        // edges fall at 72, 207, 512 and 744 once the arrow's 16 is taken off.
        assertArrayEquals(new int[]{9, 9, 7, 1, 0, 0}, scores(IMPERIAL, 0, 215, 216, 1015, 1016, 1017));
        assertArrayEquals(new int[]{4, 3, 3, 2, 2, 1, 1, 0},
                scores(BEURSAULT, 87, 88, 222, 223, 527, 528, 759, 760));
    }

    @Test
    public void ifaaFacesIndoorX1FieldAndHunter() {
        // IFAA indoor and X1 give 50 at 99 from the centre, while field and hunter give 5 there.
        assertArrayEquals(new int[]{50, 5, 4, 1, 0}, scores(IFAA_INDOOR, 115, 116, 216, 615, 616));
        assertArrayEquals(new int[]{50, 5, 4, 4, 0}, scores(IFAA_X1, 115, 215, 216, 415, 416));
        assertArrayEquals(new int[]{5, 4, 4, 3, 3, 0}, scores(IFAA_FIELD, 115, 116, 315, 316, 515, 516));
        assertArrayEquals(new int[]{5, 4, 0}, scores(IFAA_HUNTER, 115, 116, 516));
    }

    @Test
    public void multiSpotFacesAreScoredOnTheNearestSpot() {
        // On TRISPOT_H, (-1200, 0) is a spot's X and (-700, 0) falls in that spot's 6, not in the
        // middle spot.
        CibleView h = face(TRISPOT_H);
        assertEquals(100, h.getScore(-1200, 0));
        assertEquals(6, h.getScore(-700, 0));
        assertEquals(8, h.getScore(1200, 250));
        CibleView v = face(TRISPOT_V);
        assertEquals(10, v.getScore(100, 1200));
        assertEquals(8, v.getScore(0, -1500));
        CibleView t = face(TRISPOT_T);
        assertEquals(100, t.getScore(-600, 500));
        assertEquals(9, t.getScore(0, -300));
        assertEquals(8, t.getScore(600, 800));
        CibleView w2 = face(WORCESTERX2);
        assertEquals(5, w2.getScore(0, -700));
        assertEquals(4, w2.getScore(0, 900));
        // The point midway between the two Worcester spots lies outside both.
        assertEquals("between the two spots", 0, w2.getScore(0, 0));
        CibleView w5 = face(WORCESTERX5);
        assertEquals(5, w5.getScore(-800, 800));
        assertEquals(4, w5.getScore(-800, -1000));
        assertEquals(5, w5.getScore(800, -800));
        assertEquals(3, w5.getScore(300, 0));
        CibleView x5 = face(IFAA_X5);
        assertEquals(50, x5.getScore(800, 800));
        assertEquals(4, x5.getScore(-800, -500));
        // the group analysis folds a touch onto its spot
        assertEquals(50, w5.getXmulticentre(-750, 820));
        assertEquals(20, w5.getYmulticentre(-750, 820));
        assertEquals(-100, t.getXmulticentre(500, 450));
        assertEquals(-50, t.getYmulticentre(500, 450));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aZoomedFaceIsDraggedAtItsScaleAndKeepsTheColourOfItsRings() {
        CibleView cible = face(CIBLE_ANGLAISE);
        // The view is measured and laid out at 100 by 100 px, so zoom and pixel positions are
        // computed for that size.
        cible.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        cible.layout(0, 0, 100, 100);
        cible.setZoomDelta(10, 0, 0);
        // getPointX(100) is recorded at zoom alone, to compare with the position after a 50 px
        // drag.
        int loin = cible.getPointX(100);
        cible.setScroll(50, 0);
        assertEquals("50 px of drag move the face 50 px", loin, cible.getPointX(50));

        // the corners lie inside ring 9, drawn whole, and outside ring 10
        cible.setZoomDelta(10, 0, 0);
        // The drag is reset before drawing, so the corner pixel (1, 1) lies where zoom alone puts
        // it.
        cible.setDelta(0, 0);
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cible.draw(new Canvas(image));
        assertEquals("the gold of ring 9, not its line", cible.getContext().getColor(R.color.couleur_cible_jaune),
                image.getPixel(1, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void threeDZonesScore11_10_8_5AndTheSilhouetteAlone0() {
        CibleView cible = new CibleView(RuntimeEnvironment.getApplication());
        // On 3D face 3, points along x score 11 at the centre, then 10, 8 and 5 further out; the
        // silhouette beyond those zones and a far point both give 0.
        cible.setType3D(3, false);
        assertEquals(11, cible.getScore(0, 0));
        assertEquals(10, cible.getScore(140, 0));
        assertEquals(8, cible.getScore(300, 0));
        assertEquals(5, cible.getScore(600, 0));
        assertEquals(0, cible.getScore(900, 0));
        assertEquals(0, cible.getScore(2000, 2000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoDKillAndWoundStoreTheirCodesCountedWithTheSettingsOfTheMoment() {
        // getPoint reads the kill and wound values as strings from the static MainActivity.prefs,
        // so that field is set before any arrow is counted.
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MainActivity.prefs.edit().putString("pref_tue", "12").putString("pref_blesse", "8").commit();
        CibleView cible = new CibleView(RuntimeEnvironment.getApplication());
        cible.setType2D(2, false);
        // The face stores the TUE and BLESSE codes, not points.
        assertEquals(Fleche.TUE, cible.getScore(0, 0));
        assertEquals(Fleche.BLESSE, cible.getScore(400, 0));
        assertEquals(0, cible.getScore(700, 0));
        Fleche tue = new Fleche(0, 0, cible.getScore(0, 0), null);
        assertEquals(12, tue.getPoint(false, 0));
        // Changing the preference after scoring turns the same arrow's 12 into 25, so the value is
        // taken when it is read, not when the arrow is scored.
        MainActivity.prefs.edit().putString("pref_tue", "25").commit();
        assertEquals(25, tue.getPoint(false, 0));
    }
}
