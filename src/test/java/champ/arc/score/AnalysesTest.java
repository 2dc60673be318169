/*
 * Robolectric tests, built on Appli, for the group analysis, session chart and progress chart
 * screens, plus the drawing of the chart's scale. Each test builds data through the main screen
 * (volee), directly in the model (fleches, scores) or in the database (enBase). It then opens the
 * screen from the main menu with ouvre and checks what the screen shows. For CibleView, the
 * helpers read private fields (impacts, lit circles, zoom and offset) by reflection and turn them
 * into short strings. Touch helpers send MotionEvents straight to a view in its own pixel
 * coordinates.
 */
package champ.arc.score;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import champ.arc.fleche.Base;
import champ.arc.fleche.Fleche;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Group analysis, session chart and progress chart.
 */
public class AnalysesTest extends Appli {

    @Test
    public void groupAnalysisTogglesArrowNumbersCirclesTheWidestGroupAndFollowsFingers() throws Exception {
        MainActivity activite = demarre();
        volee(activite, 0, 0, 100, 0, -300, 200);
        volee(activite, 50, 50, 200, -100, -300, -400);
        StatGroupe groupe = ouvre(activite, R.id.menuAnalyseGroupe, StatGroupe.class);
        CibleView cible = (CibleView) groupe.findViewById(R.id.lyA2cible);
        // Three arrows per end give three enabled arrow buttons; unused slots read "---".
        assertEquals("1 2 3 --- ---", boutons(groupe, 5));
        assertEquals(groupe.getString(R.string.ly_stat_groupe_explication), texte(groupe, R.id.lyA2Resume));
        assertEquals(View.INVISIBLE, groupe.findViewById(R.id.lyA2buttonTrispot).getVisibility());
        // arrow 3 spreads most: 300 around its mean (-300, -100)
        assertEquals("0,0 100,0 -300,200 50,50 200,-100 -300,-400", impacts(cible));
        assertEquals("-300,-100 r300 #2", cercle(cible));
        assertEquals("zoom 2.0 centre -50,-100", vue(cible));

        // Turning off arrow 3 leaves arrows 1 and 2. Arrow 2's points (100,0) and (200,-100) have
        // mean (150,-50) and each lies 70.7 from it, which shows as 70. Arrow 1 spreads only 35
        // around (25,25), so circle #1 (arrow 2) is drawn.
        groupe.findViewById(R.id.lyA2Button2).performClick();
        assertEquals("0,0 100,0 50,50 200,-100", impacts(cible));
        assertEquals("150,-50 r70 #1", cercle(cible));
        assertEquals("zoom 6.0 centre 100,-25", vue(cible));

        // on this 360 px view a finger dragged 60 px left moves the face with it: 55 units at zoom 6
        assertEquals(360, cible.getWidth());
        doigt(cible, MotionEvent.ACTION_DOWN, 240, 180);
        doigt(cible, MotionEvent.ACTION_MOVE, 180, 180);
        doigt(cible, MotionEvent.ACTION_UP, 180, 180);
        assertEquals("zoom 6.0 centre 155,-25", vue(cible));
        // two fingers 80 px apart spread to 160 px around the centre (180, 180): zoom 160 / 80
        doigt(cible, MotionEvent.ACTION_DOWN, 140, 180);
        // The action code carries pointer index 1 in its upper bits, marking the second finger
        // going down.
        deuxDoigts(cible, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 220);
        deuxDoigts(cible, MotionEvent.ACTION_MOVE, 100, 260);
        assertEquals("zoom 2.0 centre 155,-25", vue(cible));
    }

    @Test
    public void groupAnalysisOfAMultiDistanceTrispotTogglesDistancesAndFoldsTheSpots() throws Exception {
        MainActivity activite = demarre();
        Seance seance = MainActivity.reunionTir.getSeance();
        // TRISPOT_H spots sit about ±1200 to the side, so these arrows are spread over all three
        // spots.
        fleches(seance, CibleView.TRISPOT_H, "Ø40", " 18 m", -1170, 20, 60, -40, 1150, 10);
        fleches(seance, CibleView.TRISPOT_H, "Ø40", " 30 m", -1300, 0, 100, 100, 1200, -200);
        StatGroupe groupe = ouvre(activite, R.id.menuAnalyseGroupe, StatGroupe.class);
        CibleView cible = (CibleView) groupe.findViewById(R.id.lyA2cible);
        // On a multi-distance session the buttons stand for distances instead of arrow numbers.
        assertEquals(" 18 m  30 m ---", boutons(groupe, 3));
        assertEquals(groupe.getString(R.string.ly_stat_groupe_multiDistance), texte(groupe, R.id.lyA2Resume));

        groupe.findViewById(R.id.lyA2buttonTrispot).performClick();
        assertEquals(View.INVISIBLE, groupe.findViewById(R.id.lyA2buttonTrispot).getVisibility());
        assertEquals(CibleView.TRISPOT, cible.getType());
        // Folding moves every arrow onto one spot by removing its spot's offset: -1170 + 1200 =
        // 30, 1150 - 1200 = -50, -1300 + 1200 = -100, while arrows on the middle spot keep their
        // values.
        assertEquals("30,20 60,-40 -50,10 -100,0 100,100 0,-200", impacts(cible));
        // The 30 m group's mean is (0,-33), and its farthest arrow (0,-200) lies 167 from it.
        // Circle #1 belongs to the second distance button.
        assertEquals("0,-33 r167 #1", cercle(cible));

        // Turning 30 m off leaves the 18 m arrows, whose mean is (13,-3) and whose circle is #0.
        groupe.findViewById(R.id.lyA2Button1).performClick();
        assertEquals("30,20 60,-40 -50,10", impacts(cible));
        assertEquals("13,-3 r64 #0", cercle(cible));
    }

    @Test
    public void sessionChartDrawsEndScoresBySeriesAndATouchShowsTheirValues() throws Exception {
        MainActivity activite = demarre();
        // With two ends per series, the four ends below form two series: ends 1–2 and ends 3–4.
        MainActivity.prefs.edit().putString("prefVolee", "2").commit();
        Seance seance = MainActivity.reunionTir.getSeance();
        scores(seance, 10, 10);
        scores(seance, 9, 8, 7);
        // DIXPLUS counts 10 and MANQUE counts 0, so these ends total 29 and 9; the first two total
        // 20 and 24.
        scores(seance, Fleche.DIXPLUS, 10, 9);
        scores(seance, 5, Fleche.MANQUE, 4);
        // A second shooter with one end; setPremierJoueur makes the first shooter current again
        // before the chart opens.
        MainActivity.reunionTir.addSeance(-1, "Bob", "", 0);
        scores(MainActivity.reunionTir.getSeance(), 7);
        MainActivity.reunionTir.setPremierJoueur();
        StatSeance chart = ouvre(activite, R.id.menuAnalyseSeance, StatSeance.class);
        Graphique courbe = (Graphique) chart.findViewById(R.id.lyA1graphique);
        assertEquals(2, courbe.getNbSerie());
        assertEquals("Série 2", courbe.getLegende(1));
        assertEquals("20 24 29 9", courbe.getData(0, 0).getOrdonnee() + " " + courbe.getData(0, 1).getOrdonnee()
                + " " + courbe.getData(1, 0).getOrdonnee() + " " + courbe.getData(1, 1).getOrdonnee());

        // A touch three quarters across the chart lands on the second end of each series.
        doigt(courbe, MotionEvent.ACTION_DOWN, courbe.getWidth() * 3 / 4, 10);
        assertEquals("Volée 2 : Série 1 : 24 ; Série 2 : 9", texte(chart, R.id.lyA1Resume));

        ((ListView) chart.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        assertEquals("Bob", chart.getSupportActionBar().getTitle());
    }

    @Test
    public void progressChartFollowsTheFaceDiameterAndDistanceSpinners() throws Exception {
        MainActivity activite = demarre();
        Seance seance = MainActivity.reunionTir.getSeance();
        scores(seance, 9, 9, 9);
        Base.enregistre(MainActivity.reunionTir);
        // Stored sessions at several dates and distances, for the same shooter id as the current
        // session; face type 2 is used only at Ø40.
        enBase(1000, 1, "Ø122", " 70 m", 5, 5, 5);
        enBase(2000, 1, "Ø122", " 50 m", 10, 10, 10);
        enBase(3000, 1, "Ø80", " 18 m", 8, 8);
        enBase(4000, 2, "Ø40", " 18 m", 10, 9);
        StatProgres progres = ouvre(activite, R.id.menuAnalyseProgres, StatProgres.class);
        Graphique courbe = (Graphique) progres.findViewById(R.id.ly4graphe);
        Spinner faces = (Spinner) progres.findViewById(R.id.lyA4_Cible);
        Spinner diametres = (Spinner) progres.findViewById(R.id.lyA4_Diametre);
        Spinner distances = (Spinner) progres.findViewById(R.id.lyA4_Distance);
        // Two face types occur; under the first there are two diameters, Ø122 and Ø80.
        assertEquals(2, faces.getCount());
        assertEquals(2, diametres.getCount());
        // " 50 m" comes first and has one session only
        assertEquals(progres.getString(R.string.ly_stat_progres_pb), ShadowToast.getTextOfLatestToast());
        assertEquals(0, courbe.getNbSerie());

        distances.setSelection(1, false); // setSelection(int) would also run the listener at once under Robolectric
        attend();
        assertEquals(1, courbe.getNbSerie());
        // These are the two 70 m sessions: 15 and 27 points out of a possible 30 show as 50 and
        // 90.
        assertEquals("50 90", courbe.getData(0, 0).getOrdonnee() + " " + courbe.getData(0, 1).getOrdonnee());
        doigt(courbe, MotionEvent.ACTION_DOWN, courbe.getWidth() / 4, 10);
        assertEquals("Tireur 1 ; " + DateFormat.getDateInstance(DateFormat.LONG).format(1000L) + " ; 15",
                texte(progres, R.id.lyA4Resume));

        faces.setSelection(1, false);
        attend();
        // The second face type only ever used Ø40, so its diameter list holds one entry.
        assertEquals(1, diametres.getCount());
    }

    @Test
    public void progressChartWithNoScoredSessionYetTellsThereIsNotEnoughData() throws Exception {
        MainActivity activite = demarre();
        clic(activite, R.id.fab);
        ((Spinner) page(activite).findViewById(R.id.volee_diametre)).setSelection(2);
        attend();
        clic(activite, R.id.fab_ok);
        StatProgres progres = ouvre(activite, R.id.menuAnalyseProgres, StatProgres.class);
        assertEquals(progres.getString(R.string.ly_stat_progres_pb), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Graphique) progres.findViewById(R.id.ly4graphe)).getNbSerie());
    }

    @Test
    public void theChartScaleIsLabelledWithItsValuesAndAShortViewOfADenseScreenIsDrawn() throws Exception {
        RuntimeEnvironment.setQualifiers("+xxhdpi");
        Graphique courbe = new Graphique(RuntimeEnvironment.getApplication());
        ArrayList<Graphique.data> points = new ArrayList<>();
        // Two points valued 40 and 75; the scale is labelled from 40 up to 80.
        points.add(courbe.new data(40, 1, null, null, ""));
        points.add(courbe.new data(75, 2, null, null, ""));
        courbe.addDonnees(points, Graphique.COLOR_AUTO, "");
        List<String> textes = new ArrayList<>();
        courbe.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        courbe.layout(0, 0, 600, 600);
        courbe.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String texte, float x, float y, Paint pinceau) {
                textes.add(texte);
            }
        });
        assertEquals("the axis runs from 40 to 80", List.of("40", "80"), textes.subList(0, 2));

        courbe.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);   // 150 px high
        courbe.layout(0, 0, 150, 150);
        // Drawing runs on a daemon thread, and the join waits at most 10 s. A draw that never
        // returns then fails the assertion instead of blocking the test, and it does not keep the
        // JVM alive.
        Thread dessin = new Thread(() -> courbe.draw(new Canvas(Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888))));
        dessin.setDaemon(true);
        dessin.start();
        dessin.join(10_000);
        assertFalse("drawn, not stuck on its grid", dessin.isAlive());
    }

    /**
     * Saves a whole meeting with one end to the database; date is in milliseconds, and each score
     * becomes an arrow at (0, 0) at the given distance.
     */
    private static void enBase(long date, int cible, String diametre, String distance, int... scores) {
        Reunion reunion = new Reunion(cible, "", MainActivity.reunionTir.getSeance().getIdTireur(), "Tireur 1", "", 0, 0, 0, 0, 0);
        reunion.getSeance().addVolee(new Volee(cible, diametre, null));
        for (int score : scores) {
            reunion.getSeance().addFleche(new Fleche(0, 0, score, distance));
        }
        reunion.setDate(date);
        Base.enregistre(reunion);
    }

    /** Text of the first arrow buttons; each is checked exactly when it is enabled */
    private static String boutons(Activity groupe, int nombre) {
        String texte = "";
        for (int i = 0; i < nombre; i++) {
            // The buttons lyA2Button0 to lyA2Button(n-1) are found by resource name, in order.
            ToggleButton bouton = (ToggleButton) groupe.findViewById(
                    groupe.getResources().getIdentifier("lyA2Button" + i, "id", groupe.getPackageName()));
            assertEquals(bouton.isEnabled(), bouton.isChecked());
            texte += (i > 0 ? " " : "") + bouton.getText();
        }
        return texte;
    }

    /**
     * The field is always looked up on CibleView.class, so objet must be a CibleView.
     */
    private static Object champ(Object objet, String nom) throws Exception {
        Field champ = CibleView.class.getDeclaredField(nom);
        champ.setAccessible(true);
        return champ.get(objet);
    }

    private static String impacts(CibleView cible) throws Exception {
        String texte = "";
        // The face keeps its shown impacts in a Volee, which is iterated as arrows.
        for (Fleche f : (Volee) champ(cible, "listeImpact")) {
            texte += (texte.isEmpty() ? "" : " ") + f.x + "," + f.y;
        }
        return texte;
    }

    /** The circled group: centre, radius and circle number (its colour) */
    private static String cercle(CibleView cible) throws Exception {
        // One flag per circle; only lit circles are written out, with their index as the circle
        // number.
        boolean[] allumes = (boolean[]) champ(cible, "cercle");
        String texte = "";
        for (int i = 0; i < allumes.length; i++) {
            if (allumes[i]) {
                texte += ((int[]) champ(cible, "cercleX"))[i] + "," + ((int[]) champ(cible, "cercleY"))[i]
                        + " r" + ((int[]) champ(cible, "cercleDiametre"))[i] + " #" + i;
            }
        }
        return texte;
    }

    private static String vue(CibleView cible) throws Exception {
        return "zoom " + champ(cible, "zoom") + " centre " + champ(cible, "deltaX") + "," + champ(cible, "deltaY");
    }

    private static void doigt(View vue, int action, float x, float y) {
        // Times are 0 and the coordinates are local to the view, because the event goes straight
        // to the view and not to the window.
        MotionEvent evenement = MotionEvent.obtain(0, 0, action, x, y, 0);
        vue.dispatchTouchEvent(evenement);
        evenement.recycle();
    }

    /** Two fingers at the height of the centre (180 px), at x0 and x1 */
    private static void deuxDoigts(View vue, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] doigts = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            doigts[i].id = i;
            points[i].x = i == 0 ? x0 : x1;
            points[i].y = 180;
        }
        // Two pointers with metaState and buttonState 0, precision 1 on both axes, and device,
        // edge flags, source and flags all 0.
        MotionEvent evenement = MotionEvent.obtain(0, 0, action, 2, doigts, points, 0, 0, 1, 1, 0, 0, 0, 0);
        vue.dispatchTouchEvent(evenement);
        evenement.recycle();
    }
}
