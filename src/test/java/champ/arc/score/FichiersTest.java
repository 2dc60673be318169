/*
 * Tests FilesSelector, the list of saved sessions, together with MainActivity, which starts it for
 * a result and shows the session picked. Each test first writes three sessions with troisSeances,
 * and rows are identified by the shooter name at the head of their remark text. One test opens the
 * oldest session and checks that the main screen and new ends take its title, scores and face.
 * Another presses every sort button twice. The last checks rows, confirms deletion, and follows
 * how the main screen falls back when its open session disappears, down to an empty base.
 */
package champ.arc.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;

import champ.arc.fleche.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Open a saved session from the list (FilesSelector), sort the list, delete sessions.
 */
public class FichiersTest extends Appli {

    /**
     * Session dates in milliseconds, with A earliest and C latest, so a date sort gives Bea, Cid,
     * Ali one way and the reverse the other.
     */
    static final long A = 1_000_000_000_000L, B = 1_100_000_000_000L, C = 1_200_000_000_000L;
    /**
     * The four sort buttons, in the order trie checks their arrows.
     */
    static final int[] TRIS = {R.id.ly_selfile_by_date, R.id.ly_selfile_by_cible, R.id.ly_selfile_by_name, R.id.ly_selfile_by_rq};

    /** Three sessions of three shooters; each sort (date, face, name, remark) gives another order */
    static void troisSeances() {
        // Arguments as used here: date, face code, remark, -1, shooter, then the arrows of one
        // end; Bea's shows later as "Volée 1 : 10 9 = 19". Faces 1, 2, 7 and remarks Automne, Ete,
        // Hiver each give their own order.
        seance(A, 7, "Automne", -1, "Bea", 10, 9);
        seance(B, 1, "Hiver", -1, "Cid", 8);
        seance(C, 2, "Ete", -1, "Ali", 10, 10, 10);
    }

    static View ligne(Activity fichiers, int n) {
        // Only rows the ListView has laid out are children, so n counts visible rows, and past the
        // last row the result is null.
        return ((ListView) fichiers.findViewById(R.id.ly_selfile_lisView)).getChildAt(n);
    }

    static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    /** The shooters of the rows shown, top to bottom */
    static String noms(Activity fichiers) {
        String noms = "";
        // Stops at the first missing row and keeps the first space-separated word of each remark
        // text, so "Ali ; Ø80 ;  70 m" gives "Ali".
        for (int i = 0; ligne(fichiers, i) != null; i++) {
            noms += (i == 0 ? "" : " ") + texte(ligne(fichiers, i), R.id.ly_selFiles_remarque).split(" ")[0];
        }
        return noms;
    }

    @Test
    public void uneSeanceChoisieDansLaListeSOuvreSurLEcranPrincipal() {
        troisSeances();
        ActivityController<MainActivity> lancement = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = lancement.get();
        menu(main, R.id.menuCharge);
        // The request is kept so that FilesSelector can be built from its intent and its result
        // handed back to MainActivity.
        ShadowActivity.IntentForResult demande = shadowOf(main).getNextStartedActivityForResult();
        lancement.pause().stop();

        // With the card unmounted the list finishes at once and shows a toast instead of rows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(Robolectric.buildActivity(FilesSelector.class, demande.intent).setup().get().isFinishing());
        assertEquals("Carte SD indisponible", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity fichiers = Robolectric.buildActivity(FilesSelector.class, demande.intent).setup().get();
        attend();
        assertEquals("newest first", "Ali Cid Bea", noms(fichiers));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(C) + " "
                + DateFormat.getTimeInstance(DateFormat.SHORT).format(C) + " > Ete", texte(ligne(fichiers, 0), R.id.ly_selFiles_date));
        // The remark row shows shooter, diameter and distance; the score 30 is Ali's three 10s.
        assertEquals("Ali ; Ø80 ;  70 m", texte(ligne(fichiers, 0), R.id.ly_selFiles_remarque));
        assertEquals("30", texte(ligne(fichiers, 0), R.id.ly_selFiles_score));

        ((ListView) fichiers.findViewById(R.id.ly_selfile_lisView)).performItemClick(ligne(fichiers, 2), 2, 2);
        assertTrue(fichiers.isFinishing());
        Intent retour = shadowOf(fichiers).getResultIntent();
        assertEquals(A, retour.getLongExtra("fichier", 0));
        // The result is delivered while MainActivity is stopped; restart and resume then let it
        // load the session.
        shadowOf(main).receiveResult(demande.intent, shadowOf(fichiers).getResultCode(), retour);
        lancement.restart().resume();
        attend();
        assertEquals("Automne", main.getSupportActionBar().getTitle());
        assertTrue(ligneScore(main), ligneScore(main).startsWith("Volée 1 : 10 9 = 19"));
        assertEquals(A, MainActivity.prefs.getLong("save", 0));
        // An end saved now must carry face 7 of the opened session.
        clic(main, R.id.fab);
        clic(main, R.id.fab_ok);
        assertEquals("the face of the session opened, not of the page before", "7|7;",
                base("SELECT S.CIBLE, V.CIBLE FROM SEANCE S JOIN VOLEE V ON V.SEANCE = S._ID WHERE S.DATE = " + A));
    }

    @Test
    public void chaqueTriBasculeEntreCroissantEtDecroissant() {
        troisSeances();
        demarre();
        Activity fichiers = Robolectric.buildActivity(FilesSelector.class).setup().get();
        attend();
        // A button's first press sorts ascending with the down arrow and its second press reverses
        // with the up arrow. Faces 1, 2, 7 give Cid, Ali, Bea; names give Ali, Bea, Cid; remarks
        // Automne, Ete, Hiver give Bea, Ali, Cid.
        trie(fichiers, R.id.ly_selfile_by_date, "Bea Cid Ali", R.drawable.ic_but_tri_bas);
        trie(fichiers, R.id.ly_selfile_by_date, "Ali Cid Bea", R.drawable.ic_but_tri_haut);
        trie(fichiers, R.id.ly_selfile_by_cible, "Cid Ali Bea", R.drawable.ic_but_tri_bas);
        trie(fichiers, R.id.ly_selfile_by_cible, "Bea Ali Cid", R.drawable.ic_but_tri_haut);
        trie(fichiers, R.id.ly_selfile_by_name, "Ali Bea Cid", R.drawable.ic_but_tri_bas);
        trie(fichiers, R.id.ly_selfile_by_name, "Cid Bea Ali", R.drawable.ic_but_tri_haut);
        trie(fichiers, R.id.ly_selfile_by_rq, "Bea Ali Cid", R.drawable.ic_but_tri_bas);
        trie(fichiers, R.id.ly_selfile_by_rq, "Cid Ali Bea", R.drawable.ic_but_tri_haut);
    }

    /** Presses a sort button: the rows' order, its arrow, and "off" on the three others */
    static void trie(Activity fichiers, int bouton, String ordre, int fleche) {
        clic(fichiers, bouton);
        assertEquals(ordre, noms(fichiers));
        for (int tri : TRIS) {
            Button b = (Button) fichiers.findViewById(tri);
            // Index 3 of the compound drawables (left, top, right, bottom) is the bottom one that
            // holds the arrow; only the pressed button shows the expected arrow, the others show
            // the off icon.
            assertEquals(tri == bouton ? fleche : R.drawable.ic_but_tri_off, shadowOf(b.getCompoundDrawables()[3]).getCreatedFromResId());
        }
    }

    @Test
    public void lesSeancesCocheesSeSupprimentApresConfirmation() {
        troisSeances();
        ActivityController<MainActivity> lancement = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = lancement.get();
        Activity fichiers = Robolectric.buildActivity(FilesSelector.class).setup().get();
        attend();
        ViewSwitcher barre = (ViewSwitcher) fichiers.findViewById(R.id.ly_sel_file_viewSwitcher);
        // Checking a row swaps the sort bar for the delete bar.
        coche(fichiers, 1);
        assertEquals(R.id.ly_selfile_del, barre.getCurrentView().getId());
        coche(fichiers, 1);
        assertEquals("none checked, the sort bar is back", R.id.ly_selfile_tri, barre.getCurrentView().getId());

        // Check row 1, check row 2, uncheck row 1: only row 2, Bea's session of date A, stays
        // checked.
        coche(fichiers, 1);
        coche(fichiers, 2);
        coche(fichiers, 1);
        assertEquals("1 séance sélectionnée", texte(barre, R.id.ly_selfile_selection));
        clic(fichiers, R.id.ly_selfile_supress);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // One checked session is described by its long date, shooter and remark; two or more only
        // by their count.
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(A) + "\nBea\nAutomne", shadowOf(confirmation).getMessage().toString());
        // The negative button cancels, so all three sessions remain.
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        attend();
        assertEquals(3, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());

        coche(fichiers, 0); // the session open on the main screen
        assertEquals("2 séances sélectionnées", texte(barre, R.id.ly_selfile_selection));
        clic(fichiers, R.id.ly_selfile_supress);
        confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2 séances sélectionnées", shadowOf(confirmation).getMessage().toString());
        // Confirming deletes Ali's and Bea's sessions; Cid's alone is left, and with no row
        // checked the sort bar returns.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
        assertEquals("Cid", noms(fichiers));
        assertEquals(R.id.ly_selfile_tri, barre.getCurrentView().getId());
        assertEquals(1, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());
        assertEquals("the main screen falls back to the newest left", "Hiver", main.getSupportActionBar().getTitle());
        assertEquals("Cid", MainActivity.reunionTir.getSeance().getNomTireur());
        // A pause and resume must not bring the deleted session back, and REUNION keeps only
        // Hiver's row with date B.
        lancement.pause().resume();
        attend();
        assertEquals("Hiver", main.getSupportActionBar().getTitle());
        assertEquals(B + "|Hiver;", base("SELECT DATE, REMARQUE FROM REUNION"));

        fichiers = Robolectric.buildActivity(FilesSelector.class).setup().get();
        attend();
        // Deleting the last session makes the main screen start a fresh one for the default
        // shooter, with an empty total.
        coche(fichiers, 0);
        clic(fichiers, R.id.ly_selfile_supress);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
        assertEquals("none left: a new session", "Tireur 1", MainActivity.reunionTir.getSeance().getNomTireur());
        assertEquals("Total : 0", ligneScore(main));
    }

    static void coche(Activity fichiers, int n) {
        // Clicks the check box of visible row n, which toggles it, then calls attend before the
        // caller reads the bar or the list.
        ligne(fichiers, n).findViewById(R.id.ly_selFile_check).performClick();
        attend();
    }
}
