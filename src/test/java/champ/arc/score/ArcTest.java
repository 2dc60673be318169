/*
 * Robolectric tests of the Arc sheet, which is opened from MainActivity's menu with the intent the
 * main screen starts. Each test edits the sheet's views, switches shooter through the drawer or
 * answers a dialog. It then reads the Base store back with table() or getCarac, so the assertions
 * check what reached the database and not only what the screen shows. The static helpers are
 * shared with other tests: fiche needs a started main screen, and ligne, lu and renomme read the
 * sight-mark list of whichever shooter the drawer last selected.
 */
package champ.arc.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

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
 * The bow sheet (Arc) of each shooter, its sight marks (DistanceviseurAdapter) and the shooters
 * of the drawer.
 */
public class ArcTest extends Appli {

    /**
     * Picks the menu entry, then builds Arc from the next intent MainActivity started, so a main
     * screen must already be running; the controller is returned rather than the activity so a
     * test can drive pause() and resume() on it.
     */
    static ActivityController<Arc> fiche(MainActivity main) {
        menu(main, R.id.menuArc);
        ActivityController<Arc> fiche = Robolectric.buildActivity(Arc.class, shadowOf(main).getNextStartedActivity()).setup();
        attend();
        return fiche;
    }

    static void tape(Activity arc, int id, String texte) {
        ((EditText) arc.findViewById(id)).setText(texte);
    }

    static String texte(Activity arc, int id) {
        return ((TextView) arc.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a drawer entry by position, passing the position as the id too. What a position means
     * depends on how many shooters exist: in the first test, position 1 opens the add dialog while
     * only Tireur 1 is listed, and the same position selects Marie once she has been added.
     */
    static void tiroir(Activity arc, int position) {
        ((ListView) arc.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        attend();
    }

    /** The rows of a query: columns joined by "=", each row ended by ";" */
    static String table(Cursor c) {
        // moveToFirst puts the cursor on its first row whatever it read before, and an empty
        // cursor gives "". Example: rows (Jean, 3) and (Marie, 1) give "Jean=3;Marie=1;".
        String table = "";
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                table += (i == 0 ? "" : "=") + c.getString(i);
            }
            table += ";";
        }
        return table;
    }

    static View ligne(Activity arc, int n) {
        // getChildAt counts the rows laid out in the list view, not adapter positions, so n must
        // be a row on screen.
        return ((ListView) arc.findViewById(R.id.listdistance)).getChildAt(n);
    }

    /** A sight-mark row as shown: "distance=setting" */
    static String lu(View ligne) {
        return ((TextView) ligne.findViewById(R.id.distance)).getText() + "=" + ((TextView) ligne.findViewById(R.id.reglage)).getText();
    }

    /** Touches the distance of row n and picks value in AlertDistance; returns what it showed first */
    static int renomme(Activity arc, int n, int valeur) {
        ligne(arc, n).findViewById(R.id.distance).performClick();
        attend();
        // The click has to open a new dialog; otherwise getLatestAlertDialog hands back an earlier
        // one.
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker selecteur = (NumberPicker) dialogue.findViewById(R.id.distancePicker);
        // The value is read before setValue so the caller can check where the picker started: 20
        // for the "Nouvelle distance" row, 10 for " 10 m".
        int avant = selecteur.getValue();
        selecteur.setValue(valeur);
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
        return avant;
    }

    @Test
    public void laFicheDeChaqueTireurSEnregistreEnPause() {
        MainActivity main = demarre();
        // Arc started without its extra finishes at once.
        assertTrue("without its extra", Robolectric.buildActivity(Arc.class).setup().get().isFinishing());
        ActivityController<Arc> lancement = fiche(main);
        Arc arc = lancement.get();
        assertEquals("Tireur 1", texte(arc, R.id.nom_tireur));
        assertTrue(((RadioButton) arc.findViewById(R.id.classique)).isChecked());
        // Nothing in Base is checked until lancement.pause() at the end; after it, both Jean's
        // edits and Marie's must be stored.
        tape(arc, R.id.nom_tireur, "Jean");
        clic(arc, R.id.barebow);
        clic(arc, R.id.gauche);
        tape(arc, R.id.carac_nom, "Hoyt");
        tape(arc, R.id.carac_marq, "Win");
        tape(arc, R.id.carac_viseur, "Shibuya");

        tiroir(arc, 1); // "+ Ajouter un tireur"
        AlertDialog nouveau = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nouveau.findViewById(R.id.alert_joueur_name)).setText("Marie");
        // The compound button of the add dialog sets Marie's bow type, which the sheet shows once
        // she is selected.
        nouveau.findViewById(R.id.compound).performClick();
        nouveau.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
        tiroir(arc, 1);
        assertEquals("Marie", texte(arc, R.id.nom_tireur));
        assertTrue(((RadioButton) arc.findViewById(R.id.compound)).isChecked());
        assertFalse("no handedness stored for her", ((RadioButton) arc.findViewById(R.id.gauche)).isChecked()
                || ((RadioButton) arc.findViewById(R.id.droit)).isChecked());
        assertEquals("", texte(arc, R.id.carac_marq));
        tape(arc, R.id.carac_marq, "PSE");
        lancement.pause();

        // In "Jean=3=Hoyt=1", 3 is the bow type stored after the barebow click and 1 is the id;
        // Marie has type 1 from the compound button and an empty bow name.
        assertEquals("name=bow type=bow name=id", "Jean=3=Hoyt=1;Marie=1==2;", table(Base.getListTireur(Base.ALL)));
        String jean = table(Base.getCarac(1, false));
        // getCarac(id, false) lists the sheet's other fields as key=value rows: brand, sight, and
        // hand side GAU from the left button.
        assertTrue(jean, jean.contains("MAR=Win;") && jean.contains("VIS=Shibuya;") && jean.contains("G-D=GAU;"));
        String marie = table(Base.getCarac(2, false));
        assertTrue(marie, marie.contains("MAR=PSE;") && !marie.contains("G-D"));
        // The main screen's static reunionTir picks up Jean's new name and bow type as well.
        assertEquals("the main screen's sheet follows", "Jean", MainActivity.reunionTir.getSeance().getNomTireur());
        assertEquals(MainActivity.BAREBOW, MainActivity.reunionTir.getSeance().getTypeArc());
    }

    @Test
    public void lesReglagesDuViseurSAjoutentSeModifientSeRenommentEtSeSuppriment() {
        MainActivity main = demarre();
        // Marie gets her own id, so her marks and Tireur 1's (id 1) are kept apart below.
        long marie = Base.addTireur("Marie", 1, "Hoyt");
        Arc arc = fiche(main).get();
        // Tireur 1 has no sight mark yet, so the only row is the empty placeholder.
        assertEquals("Nouvelle distance=", lu(ligne(arc, 0)));
        assertEquals("unreadable distance, the picker starts at 20", 20, renomme(arc, 0, 60));
        // Naming the placeholder stores " 60 m", and a new placeholder appears below it.
        assertEquals(" 60 m=", lu(ligne(arc, 0)));
        assertEquals("Nouvelle distance=", lu(ligne(arc, 1)));

        tiroir(arc, 1);
        // Marie, added through Base.addTireur, starts with default distances from 10 m upward and
        // no settings.
        assertEquals(" 10 m=", lu(ligne(arc, 0)));
        ((EditText) ligne(arc, 0).findViewById(R.id.reglage)).setText("3");
        // Typing a setting writes it to Base at once, with no pause needed.
        assertTrue(table(Base.getCarac(marie, true)).startsWith("DIS 10 m=3;"));
        // Renaming 10 m to 25 m keeps its setting 3 and re-sorts the list as 15, 18, 20, 25, 30
        // and 50, so the mark lands in row 3.
        assertEquals(10, renomme(arc, 0, 25));
        assertEquals(" 15 m=", lu(ligne(arc, 0)));
        assertEquals(" 25 m=3", lu(ligne(arc, 3)));
        // Deleting the first row, 15 m, leaves five stored marks.
        ligne(arc, 0).findViewById(R.id.delette).performClick();
        attend();
        assertEquals(" 18 m=", lu(ligne(arc, 0)));
        assertEquals("DIS 18 m=;DIS 20 m=;DIS 25 m=3;DIS 30 m=;DIS 50 m=;", table(Base.getCarac(marie, true)));
        // Tireur 1 still has only his 60 m.
        assertEquals("DIS 60 m=;", table(Base.getCarac(1, true)));

        // Back on Tireur 1, deleting his only mark leaves a single row, the placeholder, which
        // must store nothing.
        tiroir(arc, 0);
        ligne(arc, 0).findViewById(R.id.delette).performClick();
        attend();
        assertEquals("the reused row writes nothing", "", table(Base.getCarac(1, true)));
        assertEquals(1, ((ListView) arc.findViewById(R.id.listdistance)).getCount());
    }

    @Test
    public void unTireurSeSupprimeAvecSesSeancesApresConfirmation() {
        MainActivity main = demarre();
        // The saved session brings in a second shooter, Marie, listed with id 2 in the table
        // below.
        seance(1_000_000_000_000L, 1, "Stage", -1, "Marie", 10, 9);
        ActivityController<Arc> lancement = fiche(main);
        Arc arc = lancement.get();
        tiroir(arc, 1);
        lancement.pause().resume(); // the screen went off and on: the sheet was saved

        clic(arc, R.id.del_tireur);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the shooter shown after the drawer switch.
        assertEquals("Supprimer le tireur Marie", shadowOf(confirmation).getMessage().toString());
        // Refusing leaves both shooters in Base.
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        attend();
        assertEquals("Tireur 1=0==1;Marie=0==2;", table(Base.getListTireur(Base.ALL)));

        clic(arc, R.id.del_tireur);
        // Accepting removes Marie together with her session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
        assertEquals("Tireur 1=0==1;", table(Base.getListTireur(Base.ALL)));
        assertEquals("her session is gone, not the main screen's", 1, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());
        assertEquals(null, Base.restore(1_000_000_000_000L));
        // The sheet falls back to Tireur 1, and the drawer keeps two entries: him and the add
        // entry.
        assertEquals("Tireur 1", texte(arc, R.id.nom_tireur));
        assertEquals(2, ((ListView) arc.findViewById(R.id.left_drawer)).getCount());
    }
}
