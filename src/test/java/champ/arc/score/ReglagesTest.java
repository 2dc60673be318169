/*
 * Drives the settings screens with Robolectric and checks what the main screen shows once it
 * resumes. The static helpers work on the first fragment the manager holds: ouvre picks a header,
 * and touche clicks a preference row and returns the latest AlertDialog. saisit, ok and distance
 * then fill and confirm that dialog, and each waits through attend after acting. A test opens a
 * header, edits, returns to the headers with onBackPressed, and pauses then resumes the main
 * screen's ActivityController so that it rereads the settings.
 */
package champ.arc.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import champ.arc.fleche.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings (MesPreferences, MesFragmentPreferences, AlertDistance) and what they change when
 * the main screen comes back.
 */
public class ReglagesTest extends Appli {

    /** Touches header n: its page opens in place of the headers */
    static void ouvre(Activity reglages, int n) {
        ((PreferenceActivity) reglages).getListView().performItemClick(null, n, n);
        attend();
    }

    static Preference pref(Activity reglages, String cle) {
        // Reads from the first fragment the manager holds, which is the page ouvre opened.
        return ((PreferenceFragment) reglages.getFragmentManager().getFragments().get(0)).findPreference(cle);
    }

    /** Touches the row of the preference cle on the page shown; returns the last dialog */
    static AlertDialog touche(Activity reglages, String cle) {
        ListView liste = (ListView) reglages.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // Each row whose key matches is clicked; rows without a key never match, because cle is
        // the receiver of equals.
        for (int i = 0; i < liste.getCount(); i++) {
            if (cle.equals(((Preference) liste.getItemAtPosition(i)).getKey())) liste.performItemClick(null, i, i);
        }
        attend();
        // When the row opens no dialog, as a check box does not, this is still the last dialog
        // shown earlier, and the callers then ignore it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog dialogue) {
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
    }

    static void saisit(Activity reglages, String cle, String valeur) {
        AlertDialog dialogue = touche(reglages, cle);
        ((EditText) dialogue.findViewById(android.R.id.edit)).setText(valeur);
        ok(dialogue);
    }

    /** Picks valeur in AlertDistance, in yards or metres; returns what it showed on opening */
    static String distance(Activity reglages, String cle, int valeur, int unite) {
        AlertDialog dialogue = touche(reglages, cle);
        NumberPicker selecteur = (NumberPicker) dialogue.findViewById(R.id.distancePicker);
        // Read before anything changes: the picker value, plus the unit taken from the yard radio
        // button, for example 20 m for a distance never set.
        String avant = selecteur.getValue() + (((RadioButton) dialogue.findViewById(R.id.alert_yard)).isChecked() ? " yd" : " m");
        selecteur.setValue(valeur);
        // The unit button is clicked after the value is set, and OK then confirms both.
        dialogue.findViewById(unite).performClick();
        ok(dialogue);
        return avant;
    }

    @Test
    public void lesReglagesDeSeanceEtDeScoreRecomptentLaSeanceAuRetour() {
        ActivityController<MainActivity> lancement = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = lancement.get();
        attend();
        clic(main, R.id.fab);
        // Tireur 1 shoots (0,0), (0,250) and (-550,0), which are an X, an 8 and a 5, for 23 points
        // before any setting changes.
        toucheCible(main, 0, 0);
        toucheCible(main, 0, 250);
        toucheCible(main, -550, 0);
        clic(main, R.id.fab_ok);
        menu(main, R.id.menuPref);
        // Opening the settings is matched by pausing and stopping the main screen, so the restart
        // below takes the screen's return path.
        lancement.pause().stop();

        // The settings activity is built from the Intent that the menu item started.
        Activity reglages = Robolectric.buildActivity(MesPreferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        attend();
        ListView entetes = ((PreferenceActivity) reglages).getListView();
        String titres = "";
        for (int i = 0; i < entetes.getCount(); i++) {
            titres += ((PreferenceActivity.Header) entetes.getItemAtPosition(i)).getTitle(reglages.getResources()) + ";";
        }
        assertEquals("Séance;Score;Distances;Informations;", titres);
        ouvre(reglages, 0);
        // pref_rq holds the session remark, later read back as the action bar title and as
        // REMARQUE.
        saisit(reglages, "pref_rq", "Finale");
        reglages.onBackPressed();
        ouvre(reglages, 1);
        // These four values end up in REGROUP, PENAL, KILL and WOUND, as the query below reads
        // back.
        saisit(reglages, "prefVolee", "3");
        saisit(reglages, "pref_downgrade", "1");
        saisit(reglages, "pref_tue", "12");
        saisit(reglages, "pref_blesse", "8");
        // The summary follows the value as soon as OK is clicked.
        assertEquals("1", pref(reglages, "pref_downgrade").getSummary());
        reglages.onBackPressed();
        ouvre(reglages, 3);
        assertTrue(reglages.findViewById(R.id.lyInfoRate).isShown());
        assertEquals("demo, as on Info", "Version de démonstration", texte(reglages, R.id.lyInfoVersion));
        reglages.onBackPressed();
        // The first back returns from the page to the headers, and a second one in a row closes
        // the settings.
        reglages.onBackPressed();
        assertTrue(reglages.isFinishing());

        lancement.restart().resume();
        attend();
        assertEquals("Finale", main.getSupportActionBar().getTitle());
        // Penalty 1 takes a point for each earlier arrow in shooting order: X stays 10, 8 − 1 = 7
        // and 5 − 2 = 3, for a total of 20.
        assertTrue("X 8 5 less 1 a rank: " + ligneScore(main), ligneScore(main).contains(" X 7 3 = 20"));
        Cursor reunion = Base.bdd.rawQuery("SELECT REMARQUE||' '||REGROUP||' '||PENAL||' '||KILL||' '||WOUND FROM REUNION", null);
        reunion.moveToFirst();
        assertEquals("Finale 3 1 12 8", reunion.getString(0));
        Cursor seance = Base.getListeSeances(Base.ORDRE_DATE_DES);
        seance.moveToFirst();
        // The session row's PTS holds the recounted 20, not the original 23.
        assertEquals(20, seance.getInt(seance.getColumnIndex("PTS")));
    }

    @Test
    public void uneDistanceSeNommeEnMetresOuYardsEtUnNomIllisibleRepartDe20m() {
        demarre();
        // A value that is not a distance: its summary shows it as it stands, while the dialog
        // cannot read it.
        MainActivity.prefs.edit().putString("pref_dist_2", "loin").commit();
        Activity reglages = Robolectric.buildActivity(MesPreferences.class).setup().get();
        ouvre(reglages, 2);
        assertEquals("loin", pref(reglages, "pref_dist_2").getSummary());
        // Summaries and stored values pad the number to three characters, so 7 gives two spaces
        // then 7 yd, and 45 gives one space then 45 m.
        assertEquals("no name yet", "20 m", distance(reglages, "pref_dist_1", 7, R.id.alert_yard));
        assertEquals("  7 yd", pref(reglages, "pref_dist_1").getSummary());
        // Reopening starts from the 7 yd set just before.
        assertEquals("7 yd", distance(reglages, "pref_dist_1", 45, R.id.alert_meter));
        assertEquals(" 45 m", MainActivity.prefs.getString("pref_dist_1", null));
        // The unreadable name also opens at the 20 m default.
        assertEquals("unreadable", "20 m", distance(reglages, "pref_dist_2", 100, R.id.alert_meter));
        assertEquals("100 m", pref(reglages, "pref_dist_2").getSummary());
    }

    @Test
    public void plusieursDistancesOuPlusieursPiquetsSExcluentEtFontLesDistancesDeLaVolee() {
        ActivityController<MainActivity> lancement = Robolectric.buildActivity(MainActivity.class).setup();
        // The distances offered when neither multiple option is on: eleven fixed distances, then
        // ---.
        String distances = " 10 m; 15 m; 18 m; 20 m; 25 m; 30 m; 40 m; 50 m; 60 m; 70 m; 90 m;---";
        assertEquals(distances, distancesDeLaVolee(lancement));
        Activity reglages = Robolectric.buildActivity(MesPreferences.class).setup().get();
        ouvre(reglages, 2);
        System.gc(); // the page must hold on to its listener of the settings
        // A check box row: touching it toggles the box, and no dialog opens.
        touche(reglages, "prefMultipleDist");
        assertEquals("-1-;-2-;-3-;-4-;-5-;-6-;-7-;-8-;-9-;-10-;-11-;-12-;---", distancesDeLaVolee(lancement));
        // Turning multiple pegs on turns multiple distances off, and the list becomes the three
        // pegs.
        touche(reglages, "prefMultiplePiquet");
        assertFalse(((CheckBoxPreference) pref(reglages, "prefMultipleDist")).isChecked());
        assertEquals("Piquet rouge;Piquet bleu;Piquet blanc;---", distancesDeLaVolee(lancement));
        touche(reglages, "prefMultipleDist");
        assertFalse(((CheckBoxPreference) pref(reglages, "prefMultiplePiquet")).isChecked());
        // Each option turns the other off, so after these two touches neither is on and the fixed
        // list is back.
        touche(reglages, "prefMultipleDist");
        assertEquals(distances, distancesDeLaVolee(lancement));
    }

    /** Back on the main screen, the distances offered for the end */
    static String distancesDeLaVolee(ActivityController<MainActivity> lancement) {
        // Pausing and resuming makes the main screen rebuild the end's distance Spinner from the
        // settings.
        lancement.pause().resume();
        attend();
        Spinner choix = (Spinner) page(lancement.get()).findViewById(R.id.volee_distance);
        String distances = "";
        for (int i = 0; i < choix.getCount(); i++) {
            distances += (i == 0 ? "" : ";") + choix.getItemAtPosition(i);
        }
        return distances;
    }
}
