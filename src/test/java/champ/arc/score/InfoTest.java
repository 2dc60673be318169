/*
 * Tests the Info screen, reached from the main menu, and the Receiver activity that stores text
 * shared by other apps. Info shows the version and opens the store page. It also exports the
 * database file to the Score folder of external storage and imports it back; importe confirms the
 * import dialog. Receiver is built with one ACTION_SEND intent per share and must finish right
 * away. Only plain text with the card mounted produces a file.
 */
package champ.arc.score;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import champ.arc.fleche.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The information screen, and receiving shared text.
 */
public class InfoTest extends Appli {

    private static File score(String nom) {
        // Files under the Score folder of external storage, where both the base export and the
        // received results go.
        return new File(new File(Environment.getExternalStorageDirectory(), "Score"), nom);
    }

    private static Info info() {
        MainActivity activite = demarre();
        menu(activite, R.id.menuInfo);
        // Info is built from the intent the menu started, so it gets whatever MainActivity put in
        // it.
        return Robolectric.buildActivity(Info.class, shadowOf(activite).getNextStartedActivity()).setup().get();
    }

    private static int tireurs() {
        return Base.getListTireur(Base.ALL).getCount();
    }

    private static void importe(Info info) {
        menu(info, R.id.menuImportBDD);
        // The import first asks for confirmation, and the positive button runs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
    }

    @Test
    public void infoShowsTheDemoVersionAndRatesOnTheStore() {
        Info info = info();
        assertEquals(info.getString(R.string.versionDemo),
                ((TextView) info.findViewById(R.id.lyInfoVersion)).getText().toString());
        clic(info, R.id.lyInfoRate);
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=champ.arc.score", store.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT, store.getFlags());
        shadowOf(info.getApplication()).checkActivities(true);   // no app opens the store link:
        clic(info, R.id.lyInfoRate);                             // the screen stays
    }

    @Test
    public void theDatabaseIsExportedToTheCardAndImportedBack() throws Exception {
        Info info = info();
        // Importing before any export finds no file and keeps the live base with its one default
        // shooter.
        importe(info);
        assertEquals("nothing exported yet: the base is kept", 1, tireurs());

        menu(info, R.id.menuExportBDD);
        assertEquals(info.getString(R.string.info_export_bdd), ShadowToast.getTextOfLatestToast());
        File export = score("baseDonneScoreArc.db");
        // The export must be a byte-for-byte copy of scorearc.db.
        assertArrayEquals(Files.readAllBytes(info.getDatabasePath("scorearc.db").toPath()),
                Files.readAllBytes(export.toPath()));

        // Bob exists only in the live base, so importing the earlier export removes him again.
        Base.addTireur("Bob", MainActivity.RECURVE, "");
        assertEquals(2, tireurs());
        importe(info);
        assertEquals("the exported base is back", 1, tireurs());
        assertEquals(1, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());
    }

    private static void partage(String type, String sujet, String texte) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_SUBJECT, sujet).putExtra(Intent.EXTRA_TEXT, texte);
        // Receiver must finish right after create for every share, whether it saves a file or not.
        assertTrue(Robolectric.buildActivity(Receiver.class, intent).create().get().isFinishing());
    }

    private static String texte(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String lu(String nom) throws Exception {
        return new String(Files.readAllBytes(score(nom).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sharedTextIsWrittenToResultFilesAndNothingElse() throws Exception {
        partage("text/plain", "Concours", "Total 560");
        assertEquals(texte(R.string.mes_save_OK), ShadowToast.getTextOfLatestToast());
        // A null subject is written as empty, which leaves only the separator before the text.
        partage("text/plain", null, "Total 571");
        partage("text/plain", "Salle", "Total 580");
        // An image share writes nothing; a share made with the card unmounted writes nothing and
        // shows mes_erreur_sd.
        partage("image/png", "Photo", "x");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        partage("text/plain", "Sans carte", "x");
        assertEquals(texte(R.string.mes_erreur_sd), ShadowToast.getTextOfLatestToast());

        String[] fichiers = score("").list();
        Arrays.sort(fichiers);
        // The first file is result.txt, the next ones are result0.txt and result1.txt, and the two
        // refused shares add none.
        assertArrayEquals(new String[]{"result.txt", "result0.txt", "result1.txt"}, fichiers);
        // Subject and text are separated by two CRLF pairs.
        assertEquals("Concours\r\n\r\nTotal 560", lu("result.txt"));
        assertEquals("\r\n\r\nTotal 571", lu("result0.txt"));
        assertEquals("Salle\r\n\r\nTotal 580", lu("result1.txt"));
    }
}
