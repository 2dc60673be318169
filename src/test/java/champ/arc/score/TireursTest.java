/*
 * Works the shooters of a session through the main screen. The drawer opens from the home button,
 * and its dialog adds a stored shooter, or a new one through its neutral button; the menuRaZ
 * dialog starts a new session. The helpers act on the latest dialog shown, so each step must open
 * its dialog before saisit or bouton reads it, and bouton and tiroir call affiche afterwards.
 * Results are checked on the drawer rows, the score line and SQL over the REUNION, SEANCE and
 * BTIREUR tables.
 */
package champ.arc.score;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import champ.arc.fleche.Base;
import champ.arc.fleche.Fleche;

import static org.junit.Assert.assertEquals;

/**
 * The shooters of a session (drawer, AlertChoixJoueur, AlertNewTireur) and a new session (menu
 * RaZ, AlertReset).
 */
public class TireursTest extends Appli {

    /** The home button opens the drawer, and a row is clicked */
    static void tiroir(MainActivity a, int ligne) {
        menu(a, android.R.id.home);
        affiche(a);
        ListView liste = (ListView) a.findViewById(R.id.left_drawer);
        liste.performItemClick(liste.getChildAt(ligne), ligne, ligne);
        affiche(a);
    }

    static String lignesTiroir(MainActivity a) {
        ListView liste = (ListView) a.findViewById(R.id.left_drawer);
        String lignes = "";
        for (int i = 0; i < liste.getCount(); i++) {
            // Rows are joined with a trailing semicolon, the last row being the add row.
            lignes += liste.getItemAtPosition(i) + ";";
        }
        return lignes;
    }

    static Dialog dialogue() {
        // Returns whatever dialog was shown last, so callers must act right after opening one.
        return ShadowDialog.getLatestDialog();
    }

    static void saisit(int id, String texte) {
        ((EditText) dialogue().findViewById(id)).setText(texte);
    }

    static void bouton(MainActivity a, int lequel) {
        ((AlertDialog) dialogue()).getButton(lequel).performClick();
        affiche(a);
    }

    @Test
    public void theDrawerListsTheShootersAddsAnExistingOrANewOneAndSwitchesTheScoreSheet() {
        MainActivity a = demarre();
        Base.addTireur("Bob", MainActivity.BAREBOW, "");   // known from an earlier session
        clic(a, R.id.fab);
        toucheCible(a, 0, 0);
        toucheCible(a, 0, 250);
        clic(a, R.id.fab_ok);

        tiroir(a, 1);                                         // "+ Ajouter un tireur"
        Spinner tireurs = (Spinner) dialogue().findViewById(R.id.spin_choix_joueur);
        assertEquals("Bob", tireurs.getItemAtPosition(1));
        tireurs.setSelection(1);
        bouton(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Volée 1 : X 8 = 18\nTotal : 18", ligneScore(a));   // the first shooter stays

        // With Bob added, the add row has moved down to position 2.
        tiroir(a, 2);
        bouton(a, DialogInterface.BUTTON_NEUTRAL);             // new shooter
        saisit(R.id.alert_joueur_name, "Alice");
        // The compound button sets Alice's bow, and her ARC reads 1 in the query below.
        dialogue().findViewById(R.id.compound).performClick();
        bouton(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Total : 0", ligneScore(a));             // Alice's sheet, no end yet
        clic(a, R.id.fab);
        toucheCible(a, 0, 0);
        clic(a, R.id.fab_ok);
        assertEquals("Volée 1 : 10 = 10\nTotal : 10", ligneScore(a));   // compound: the X counts 10

        tiroir(a, 0);
        assertEquals("Tireur 1;Bob;Alice;+ Ajouter un tireur;", lignesTiroir(a));
        assertEquals("Volée 1 : X 8 = 18\nTotal : 18", ligneScore(a));
        // ARC is 0 for Tireur 1, 3 for Bob as he was stored with BAREBOW, and 1 for Alice; Bob has
        // scored nothing.
        assertEquals("Tireur 1|0|18;Bob|3|0;Alice|1|10;",
                base("SELECT TIREUR, ARC, PTS FROM SEANCE S JOIN BTIREUR T ON S._IDT = T._IDT ORDER BY S._ID"));
    }

    @Test
    public void aNewSessionTakesItsNameAndTheChosenShooterOrANewOneAndKeepsTheFace() {
        MainActivity a = demarre();
        Base.addTireur("Bob", MainActivity.RECURVE, "");
        clic(a, R.id.fab);
        ((Spinner) page(a).findViewById(R.id.volee_cible)).setSelection(4);   // Campagne, code 5
        attend();
        // One arrow at the centre of the Campagne face, left in an end that is still open.
        toucheCible(a, 0, 0);

        menu(a, R.id.menuRaZ);                                // locks and saves the end first
        affiche(a);
        saisit(R.id.nom_seance, "Concours");
        ((Spinner) dialogue().findViewById(R.id.spin_choix_joueur)).setSelection(1);
        bouton(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Concours", a.getSupportActionBar().getTitle());
        assertEquals("Bob;+ Ajouter un tireur;", lignesTiroir(a));
        assertEquals("Total : 0", ligneScore(a));
        // Face code 5 carries over into the new session and shows again in the CIBLE column below.
        assertEquals(CibleView.CAMPAGNE, MainActivity.reunionTir.getSeance().getTypeCible());

        menu(a, R.id.menuRaZ);
        saisit(R.id.nom_seance, "Entraînement");
        // The neutral button leads to the new shooter dialog, just as it does from the drawer.
        bouton(a, DialogInterface.BUTTON_NEUTRAL);
        saisit(R.id.alert_joueur_name, "Claire");
        bouton(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Entraînement", a.getSupportActionBar().getTitle());
        assertEquals("Claire;+ Ajouter un tireur;", lignesTiroir(a));
        // The new name also becomes pref_rq, the remark that is shown as the title.
        assertEquals("Entraînement", MainActivity.prefs.getString("pref_rq", null));
        assertEquals("the next launch opens it", MainActivity.reunionTir.getDateMillis(), MainActivity.prefs.getLong("save", 0));
        // Only the first session has points, since its centre arrow scored 6 on the Campagne face;
        // all three sessions keep face 5.
        assertEquals("|Tireur 1|5|6;Concours|Bob|5|0;Entraînement|Claire|5|0;", base("SELECT REMARQUE, TIREUR, CIBLE, PTS"
                + " FROM REUNION R JOIN SEANCE S ON S.DATE = R.DATE JOIN BTIREUR T ON T._IDT = S._IDT ORDER BY R.DATE"));
    }

    @Test
    public void withNoShooterStoredOkInTheShooterDialogsChangesNothing() {
        MainActivity a = demarre();
        // The only stored shooter gets an empty name and bow 0.
        Base.updateTireur(MainActivity.reunionTir.getSeance().getIdTireur(), "", 0, "");
        menu(a, R.id.menuRaZ);
        // OK on the new session dialog with no name and no shooter chosen.
        bouton(a, DialogInterface.BUTTON_POSITIVE);
        tiroir(a, 1);
        bouton(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tireur 1;+ Ajouter un tireur;", lignesTiroir(a));
    }

    @Test
    public void afterASwitchThePagesAreRebuiltOnTheEndTheNewShooterScoresOn() {
        MainActivity a = demarre();
        // Alice joins with one end that holds an X at the centre.
        MainActivity.reunionTir.addSeance(-1, "Alice", "", MainActivity.RECURVE);   // one end: an X
        MainActivity.reunionTir.getSeance().addVolee();
        MainActivity.reunionTir.getSeance().addFleche(new Fleche(0, 0, Fleche.DIXPLUS, null));
        MainActivity.reunionTir.setPremierJoueur();
        clic(a, R.id.fab);
        toucheCible(a, 0, 0);
        clic(a, R.id.fab_ok);
        glisse(a, cible(a), 300, 40);
        clic(a, R.id.fab);
        toucheCible(a, 0, 250);
        clic(a, R.id.fab_ok);                                 // Tireur 1 is on his second end

        // Switches to Alice through drawer row 1.
        tiroir(a, 1);
        menu(a, android.R.id.home);                           // closes the drawer
        affiche(a);
        assertEquals(2, pages(a).getAdapter().getCount());
        assertEquals("Volée 1 : X = 10\nTotal : 10", ligneScore(a));
        clic(a, R.id.fab);
        toucheCible(a, 0, 250);
        // The arrow joins Alice's first end, giving X 8 = 18, rather than starting a second end as
        // Tireur 1 had.
        assertEquals("Volée 1 : X 8 = 18\nTotal : 18", ligneScore(a));
    }
}
