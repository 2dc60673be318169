/*
 * Drives MainActivity under Robolectric through its first launch and through scoring one end by
 * touching the target. The first test checks two things: a fresh base gets one default shooter and
 * one session, and an arrow touched before the activity is destroyed is found again by the next
 * launch. The second test checks that touches are ignored until the fab unlocks the target, and
 * that fab_ok saves the end and locks the target again.
 */
package champ.arc.score;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import champ.arc.fleche.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start, and scoring an end on the main screen.
 */
public class EcranPrincipalTest extends Appli {

    @Test
    public void premierLancementCreeLaSeanceDuTireurParDefautPuisLaRelancelaRouvre() {
        ActivityController<MainActivity> lancement = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activite = lancement.get();
        attend();
        assertEquals(activite.getString(R.string.joueur_0), MainActivity.reunionTir.getSeance().getNomTireur());
        Cursor tireurs = Base.getListTireur(Base.ALL);
        assertEquals(1, tireurs.getCount());
        assertEquals(1, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());

        clic(activite, R.id.fab);
        // Offset (0, 250) from the centre scores 8, as the reopened score below and the second
        // test both show.
        toucheCible(activite, 0, 250);
        lancement.pause().stop().destroy();

        // The relaunch must reuse the one saved session, so the arrow is read back and the session
        // count stays 1.
        demarre();
        assertEquals(1, MainActivity.reunionTir.getSeance().getNombreFleche());
        assertEquals(8, MainActivity.reunionTir.getSeance().getScore());
        assertEquals(1, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());
    }

    @Test
    public void uneVoleeSeMarqueAuToucherEtSEnregistreAuBoutonOk() {
        MainActivity activite = demarre();
        toucheCible(activite, 0, 0);
        assertEquals("verrouillée, la cible ne prend rien", 0, MainActivity.reunionTir.getSeance().getNombreFleche());

        clic(activite, R.id.fab);
        toucheCible(activite, 0, 0);
        toucheCible(activite, 0, 250);
        toucheCible(activite, -550, 0);
        // The three touches give X, 8 and 5, which add up to 23.
        assertTrue(ligneScore(activite), ligneScore(activite).contains(" X 8 5 = 23"));
        assertTrue(ligneScore(activite), ligneScore(activite).endsWith(" 23"));

        clic(activite, R.id.fab_ok);
        assertEquals(MainActivity.VERROU, MainActivity.mode);
        Cursor seances = Base.getListeSeances(Base.ORDRE_DATE_DES);
        assertEquals(1, seances.getCount());
        seances.moveToFirst();
        assertEquals(23, seances.getInt(seances.getColumnIndex("PTS")));
        // The expected string separates columns with "|" and ends each row with ";"; the session
        // and its end both hold Ø122.
        assertEquals("the end shows Ø122 and takes it", "Ø122|Ø122;", base("SELECT S.DIAMETRE, V.DIAMETRE FROM SEANCE S JOIN VOLEE V ON V.SEANCE = S._ID"));
    }
}
