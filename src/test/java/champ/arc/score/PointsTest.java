/*
 * Unit-tests the scoring classes Fleche, Volee, Seance and Reunion without any screen. reunion
 * builds a one-shooter Reunion whose compound flag and penalty the arrows and ends then follow,
 * and f and volee build arrows and ends from score codes. Tests therefore change scoring by
 * calling reunion or setPenality rather than passing settings. Kill and wound values come from
 * MainActivity.prefs, which preferences sets before each test. In the traced numbers, each earlier
 * arrow of the end removes the penalty once.
 */
package champ.arc.score;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Points of arrows, ends, score sheets and sessions: penalty per earlier arrow of the end,
 * compound (10 counts 9, X counts 10), kill and wound from the settings, maxima and diameters.
 */
public class PointsTest extends Appli {

    @Before
    public void preferences() {
        // Scoring reads kill and wound values through this static field, so it must be set before
        // any arrow is scored.
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** a session for one shooter; penalty is per earlier arrow of the end */
    private static Reunion reunion(int compound, int penalite) {
        // Only the compound flag and the penalty vary; the face is always CIBLE_ANGLAISE and the
        // shooter Ann.
        return new Reunion(CibleView.CIBLE_ANGLAISE, "", 1, "Ann", "", compound, 3, penalite, 0, 0);
    }

    private static Fleche f(int score) {
        // Every arrow sits at 0, 0 at "18m", the distance that the later distance checks expect.
        return new Fleche(0, 0, score, "18m");
    }

    private static Volee volee(int type, String diametre, int... scores) {
        Volee v = new Volee(type, diametre, null);
        for (int s : scores) v.addFleche(f(s));
        return v;
    }

    @Test
    public void arrowPointsWithPenaltyAndCompound() {
        Reunion r = reunion(0, 2);
        Fleche x = f(Fleche.DIXPLUS), dix = f(10), x5 = f(Fleche.CINQPLUS);
        assertEquals(10, x.getPoint(false, 0));
        assertEquals(10, x.getPoint(true, 0));
        // The second argument is the arrow's rank in the end: with penalty 2, an X at rank 2 loses
        // 2 × 2, so 10 becomes 6, and a 3 at rank 2 would go to −1 but stays at 0.
        assertEquals(6, x.getPoint(false, 2));
        assertEquals(10, dix.getPoint(false, 0));
        assertEquals(9, dix.getPoint(true, 0));
        assertEquals(5, x5.getPoint(false, 0));
        assertEquals("never below 0", 0, f(3).getPoint(false, 2));
        assertEquals("X", x.toString(false, 0));
        // Penalised at rank 1, an X prints its points, 8, and a CINQPLUS prints 5 − 2 = 3; with
        // compound set, an X prints 10 and a 10 prints 9.
        assertEquals("8", x.toString(false, 1));
        assertEquals("10", x.toString(true, 0));
        assertEquals("9", dix.toString(true, 0));
        assertEquals("x", x5.toString(false, 0));
        assertEquals("3", x5.toString(false, 1));
        assertEquals("M", f(Fleche.MANQUE).toString(false, 3));
        // getvalueOf gives 100 for an unpenalised X but plain points once it is penalised: a
        // compound 10 at rank 1 gives 9 − 2 = 7.
        assertEquals(100, x.getvalueOf(false, 0));
        assertEquals(8, x.getvalueOf(false, 1));
        assertEquals(7, dix.getvalueOf(true, 1));
        // Arrows built earlier see the new penalty, so an X at rank 3 is a full X again.
        r.setPenality(0);
        assertEquals(100, x.getvalueOf(true, 3));
        assertEquals("X", x.toString(false, 3));
        assertEquals(10, x.getPoint(false, 3));
    }

    @Test
    public void killAndWoundCodesCountThePointsOfTheSettings() {
        reunion(0, 0);
        // commit writes synchronously, so the next getPoint sees these values.
        MainActivity.prefs.edit().putString("pref_tue", "24").putString("pref_blesse", "12").commit();
        assertEquals(24, f(Fleche.TUE).getPoint(false, 0));
        assertEquals("24", f(Fleche.TUE).toString(true, 0));
        assertEquals("CSV export", 24, f(Fleche.TUE).getPoint(0));
        assertEquals(12, f(Fleche.BLESSE).getPoint(true, 0));
        MainActivity.prefs.edit().putString("pref_tue", "0").commit();
        // A kill value of 0 is not used as such; the arrow scores 20 instead.
        assertEquals(20, f(Fleche.TUE).getPoint(true, 0));
    }

    @Test
    public void endScoresEachArrowByItsRankAmongTheShownShooter() {
        Reunion r = reunion(0, 0);
        Volee v = volee(CibleView.CIBLE_ANGLAISE, "Ø40", Fleche.DIXPLUS, 10, Fleche.MANQUE);
        assertEquals(3, v.getFleche(2).getNumero());
        // Shooter −1 prints every arrow; compound turns the X into 10 and the 10 into 9, so 20
        // becomes 19.
        assertEquals(" X 10 M = 20", v.toString(-1, false));
        assertEquals(" 10 9 M = 19", v.toString(-1, true));
        r.setPenality(1);
        // With penalty 1, the X at rank 0 stays an X, the 10 at rank 1 becomes 9 and M counts 0.
        assertEquals(" X 9 M = 19", v.toString(-1, false));

        Volee p = new Volee(CibleView.CIBLE_ANGLAISE, null, null);
        // The last argument is the shooter number: 1, 2, then 1 again.
        p.addFleche(new Fleche(0, 0, 9, "18m", 1));
        p.addFleche(new Fleche(0, 0, 8, "18m", 2));
        p.addFleche(new Fleche(0, 0, 7, "18m", 1));
        // For shooter 1, ranks count only his arrows: 9 at rank 0 and 7 at rank 1, which gives 6,
        // total 15. Shooter 2's 8 is his first arrow, so it stays 8.
        assertEquals(" 9 6 = 15", p.toString(1, false));
        assertEquals(8, p.getPoint(2, false));
        // Without a shooter, all three arrows rank together: 9 + (8 − 1) + (7 − 2) = 21.
        assertEquals(21, p.getPoint(false));
    }

    @Test
    public void maximumOfAnEndPerFaceLessThePenalty() {
        reunion(0, 2);
        MainActivity.prefs.edit().putString("pref_tue", "22").commit();
        Volee v = volee(CibleView.CIBLE_ANGLAISE, null, 9, 9, 9);
        // Under penalty 2, three arrows lose 0 + 2 + 4 = 6, so each maximum is three best arrows
        // less 6: 30 − 6 = 24, 18 − 6 = 12, 27 − 6 = 21, and 66 − 6 = 60 with the kill set to 22.
        int[][] maxi = {{CibleView.CIBLE_ANGLAISE, 24}, {CibleView.TRISPOT_T, 24}, {CibleView.CAMPAGNE, 12},
                {CibleView.IMPERIAL, 21}, {CibleView.BEURSAULT, 6}, {CibleView.IFAA_INDOOR, 9},
                {CibleView.IFAA_X5, 9}, {CibleView.WORCESTERX5, 9}, {CibleView.IMAGE_2D, 60}};
        for (int[] m : maxi) {
            v.setTypeCible(m[0]);
            assertEquals("face " + m[0], m[1], v.scoreMaxi());
        }
        v.setTypeCible(CibleView.IMAGE_3D);
        // The 3D subtype is stored apart from the face type, and its maximum here is 33 − 6 = 27.
        v.setTypeCible3D(4);
        assertEquals(CibleView.IMAGE_3D, v.getTypeCible());
        assertEquals(4, v.getTypeCible3D());
        assertEquals(27, v.scoreMaxi());
    }

    @Test
    public void addVoleeAppendsArrowsAndMarksDifferentDiameters() {
        reunion(0, 0);
        Volee tout = volee(CibleView.CIBLE_ANGLAISE, "Ø40", 9);
        tout.addVolee(volee(CibleView.CIBLE_ANGLAISE, "Ø40", 8, 7));
        assertEquals(3, tout.nombreFleche());
        // 9 + 8 + 7 = 24, and equal diameters keep Ø40.
        assertEquals(24, tout.getPoint(false));
        assertEquals("Ø40", tout.getDiametre());
        tout.addVolee(volee(CibleView.CIBLE_ANGLAISE, "Ø60", 6));
        assertEquals(Reunion.VARIABLE, tout.getDiametre());
        Volee sansDiametre = new Volee(CibleView.CIBLE_ANGLAISE, null, null);
        sansDiametre.addVolee(tout);
        // A receiver whose diameter is null keeps null while still taking all four arrows.
        assertNull(sansDiametre.getDiametre());
        assertEquals(4, sansDiametre.nombreFleche());
    }

    @Test
    public void scoreSheetTotalGroupedEndsAndEmptiness() {
        Seance s = reunion(1, 0).getSeance();
        // A new sheet and a sheet holding only an empty end both count as empty.
        assertTrue(s.isVide());
        s.addVolee();
        assertTrue("an end without arrows", s.isVide());
        s.addFleche(f(10));
        s.addFleche(f(Fleche.DIXPLUS));
        assertFalse(s.isVide());
        for (int points = 5; points <= 8; points++) {
            s.addVolee();
            s.addFleche(f(points));
        }
        assertEquals("compound: 9 + 10 + 5 + 6 + 7 + 8", 45, s.getScore());
        // The ends are 10 and X (19 with compound), then 5, 6, 7 and 8. Groups are blocks of 3
        // ends, and the current end, index 4, falls in ends 4..6, giving 7 + 8 = 15. After
        // setVoleeEnCours(1) the group is ends 1..3: 19 + 5 + 6 = 30.
        assertEquals("ends 4 and 5 of the group 4..6", 15, s.getScoreRegroupe(3));
        s.setVoleeEnCours(1);
        assertEquals(30, s.getScoreRegroupe(3));
    }

    @Test
    public void scoreSheetDiameterInCmPerFaceAndVariableDistance() {
        Seance s = new Seance(CibleView.TRISPOT, 1, "Ann", "", 0);
        assertEquals("no end: 122 cm face", 244, s.getDiametreCm());
        for (int i = 0; i < 2; i++) {
            s.addVolee(volee(CibleView.TRISPOT, "Ø40", 9));
        }
        // Both ends are Ø40 with arrows at 18m, so diameter and distance are common.
        assertEquals("Ø40", s.getDiametre());
        assertEquals("18m", s.getDistance());
        // Each face code is paired with the width in cm expected while the ends say Ø40; Trispot
        // and Worcester X2 give 80, twice 40.
        int[][] cm = {{CibleView.TRISPOT, 80}, {CibleView.CIBLE_ANGLAISE, 40}, {CibleView.REDUITE_5, 66},
                {CibleView.HIT_MISS, 400}, {CibleView.BEURSAULT, 53}, {CibleView.IFAA_X1, 100},
                {CibleView.WORCESTERX2, 80}};
        for (int[] c : cm) {
            s.setTypeCible(c[0]);
            assertEquals("face " + c[0], c[1], s.getDiametreCm());
        }
        Volee loin = volee(CibleView.TRISPOT, "Ø60", 0);
        loin.addFleche(new Fleche(0, 0, 7, "25m"));
        // An end at Ø60 holding a 25m arrow makes both the diameter and the distance VARIABLE.
        s.addVolee(loin);
        assertEquals(Reunion.VARIABLE, s.getDiametre());
        assertEquals(Reunion.VARIABLE, s.getDistance());
        assertTrue(s.isMultidistances());
        // The face left by the loop is WORCESTERX2, so 122 cm doubles to 244.
        assertEquals("--- falls back to 122 cm, doubled for Worcester", 244, s.getDiametreCm());
    }

    @Test
    public void sessionShootersNamesCurrentShooterAndCommonDiameter() {
        Reunion r = reunion(0, 0);
        r.addSeance(2, "Bob", "", 0);
        r.addSeance(3, "Cy", "", 1);
        // "+" is appended after the names when given; null appends nothing.
        assertArrayEquals(new String[]{"Ann", "Bob", "Cy", "+"}, r.getAllName("+"));
        assertArrayEquals(new String[]{"Ann", "Bob", "Cy"}, r.getAllName(null));
        // Out-of-range shooter numbers are clamped: 7 goes to the last index, 2, and −1 goes to 0.
        r.setNumeroJoueur(7);
        assertEquals(2, r.getNumeroJoueur());
        r.setNumeroJoueur(-1);
        assertEquals(0, r.getNumeroJoueur());

        assertNull("no end yet", r.getDiametre());
        for (Seance s : r) {
            s.addVolee(volee(CibleView.CIBLE_ANGLAISE, "Ø122", 9));
        }
        assertEquals("Ø122", r.getDiametre());
        assertEquals("18m", r.getDistance());
        // Cy's extra end at Ø80, with a 30m arrow, makes both common values VARIABLE.
        r.getSeance(2).addVolee(new Volee(CibleView.CIBLE_ANGLAISE, "Ø80", null));
        r.getSeance(2).addFleche(new Fleche(0, 0, 9, "30m"));
        assertEquals(Reunion.VARIABLE, r.getDiametre());
        assertEquals(Reunion.VARIABLE, r.getDistance());

        // Deleting another shooter keeps the shown one: removing Ann while Cy is shown leaves Cy,
        // and removing Cy while Bob is shown leaves Bob. Deleting the shown Bob moves on to the
        // next shooter, Dan.
        r.setNumeroJoueur(2);
        r.delSeance(0);
        assertEquals("Cy", r.getSeance().getNomTireur());
        r.setNumeroJoueur(0);
        r.delSeance(1);
        assertEquals("Bob", r.getSeance().getNomTireur());
        r.addSeance(4, "Dan", "", 0);
        r.setNumeroJoueur(0);
        r.delSeance(0);
        assertEquals("the current first shooter deleted, the next one", "Dan", r.getSeance().getNomTireur());
    }
}
