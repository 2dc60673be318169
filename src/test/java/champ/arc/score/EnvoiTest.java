/*
 * Tests two menu items: the send item, which wraps a plain-text mail in a chooser, and the item
 * that starts a separate timer app. envoi opens the menu, unwraps the mail and checks its common
 * fields, so each test only reads its text and attachment. The send test scores one end for the
 * default shooter and checks the report and the target picture. It then adds a compound shooter
 * and checks that both reports appear and that the picture is dropped. The timer test makes the
 * timer's activity resolvable, then checks the end number passed to it and the end added on the
 * way.
 */
package champ.arc.score;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import champ.arc.fleche.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending the session, and starting the timer app.
 */
public class EnvoiTest extends Appli {

    /**
     * The activity the timer item must launch; the item stays disabled until the package manager
     * can resolve it.
     */
    private static final ComponentName CHRONO =
            new ComponentName("champ.chronotir", "champ.chronotir.cast.ChronotirActivity");

    /** The mail inside the chooser that the "send" menu starts */
    private static Intent envoi(MainActivity activite) {
        menu(activite, R.id.menuEnvoi);
        // The started intent is the chooser, and the mail travels inside it as EXTRA_INTENT.
        Intent choix = shadowOf(activite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent mail = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals(activite.getString(R.string.email_sujet), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsEveryShootersReportAndThePictureOfASingleShootersTarget() throws Exception {
        MainActivity activite = demarre();
        menu(activite, R.id.menuEnvoi);
        // With no arrow in the session the send item starts nothing.
        assertNull("no arrow yet, nothing to send", shadowOf(activite).getNextStartedActivity());

        // Coordinate pairs from the target centre: (0,0) gives X, (0,250) gives 8 and (0,550)
        // gives 5, for 23.
        volee(activite, 0, 0, 0, 250, 0, 550);
        Intent mail = envoi(activite);
        String texte = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Report lines end with "\n\r", and a blank line separates the shooter from the face name.
        assertTrue(texte, texte.contains("Tireur 1\n\r\n\rAnglaise 10 zones\n\r"));
        assertTrue(texte, texte.contains("Volée  1 :   X   8  5 = 23\n\r"));
        assertTrue(texte, texte.endsWith(activite.getString(R.string.email_texte)));
        File photo = new File(Environment.getExternalStorageDirectory(), "graph.png");
        assertEquals(photo.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] png = Files.readAllBytes(photo.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // NATIVE graphics mode lets the saved PNG decode to a real bitmap, whose width must equal
        // the target view's.
        assertEquals(cible(activite).getWidth(), image.getWidth());

        // a second shooter, Bob with a compound bow, picked in the drawer's "add" dialog
        Base.addTireur("Bob", MainActivity.COMPOUND, "");
        ListView tireurs = activite.findViewById(R.id.left_drawer);
        tireurs.performItemClick(null, 1, 0);
        attend();
        // Clicking row 1 opened the shooter dialog; selection 1 of its spinner picks Bob.
        AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) choix.findViewById(R.id.spin_choix_joueur)).setSelection(1);
        choix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attend();
        // A second click on row 1, which now holds Bob, makes him the shown shooter, so the end
        // scored next is his.
        tireurs.performItemClick(null, 1, 0);
        attend();
        volee(activite, 0, 0, 0, 250);

        mail = envoi(activite);
        texte = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texte, texte.contains("Volée  1 :   X   8  5 = 23\n\r"));
        assertTrue(texte, texte.contains("Bob\n\r\n\rAnglaise 10 zones\n\r"));
        // For Bob the X counts 10 and the 8 stays 8, giving 18.
        assertTrue("compound: X counts 10", texte.contains("Volée  1 :  10  8 = 18\n\r"));
        assertFalse("no picture for several shooters", mail.hasExtra(Intent.EXTRA_STREAM));
    }

    private static MenuItem chrono(MainActivity activite) {
        Toolbar barre = activite.getWindow().getDecorView().findViewById(R.id.action_bar);
        return barre.getMenu().findItem(R.id.menuChrono);
    }

    @Test
    public void theTimerIsEnabledOnceInstalledAndStartsWithTheEndNumber() {
        MainActivity activite = demarre();
        assertFalse(chrono(activite).isEnabled());
        shadowOf(activite.getPackageManager()).addActivityIfNotPresent(CHRONO);
        // The options menu is built once; invalidating it makes it check again whether the timer
        // can be resolved.
        activite.invalidateOptionsMenu();
        attend();
        assertTrue(chrono(activite).isEnabled());

        volee(activite, 0, 0, 0, 250);
        menu(activite, R.id.menuChrono);
        Intent feux = shadowOf(activite).getNextStartedActivity();
        assertEquals(CHRONO, feux.getComponent());
        assertEquals("ScoreArc", feux.getStringExtra("Launcher"));
        // End 1 holds arrows, so "Round" carries 1 and end 2 is opened before the launch.
        assertEquals("end 1 shot: a new end 2 is added", 1, feux.getIntExtra("Round", -1));
        assertEquals(2, MainActivity.reunionTir.getSeance().getNombreVolee());

        // A second start while end 2 has no arrow adds no end and passes the same round.
        menu(activite, R.id.menuChrono);
        assertEquals("end 2 still empty: it is kept", 1,
                shadowOf(activite).getNextStartedActivity().getIntExtra("Round", -1));
        assertEquals(2, MainActivity.reunionTir.getSeance().getNombreVolee());
    }
}
