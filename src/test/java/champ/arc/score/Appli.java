package champ.arc.score;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import champ.arc.fleche.Base;
import champ.arc.fleche.Fleche;
import champ.arc.fleche.MyBD;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base des tests : l'application repart de zéro à chaque test (la base de données, les états
 * statiques, comme au lancement d'un nouveau processus) et la carte
 * SD est montée.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class Appli {

    @Before
    public void nouvelleInstallation() throws Exception {
        statique(MyBD.class, "sInstance", null);
        statique(VoleeFragment.class, "distanceChoisie", null);
        MainActivity.mode = MainActivity.VERROU;
        MainActivity.reunionTir = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void statique(Class<?> classe, String nom, Object valeur) throws Exception {
        Field champ = classe.getDeclaredField(nom);
        champ.setAccessible(true);
        champ.set(null, valeur);
    }

    static void attend() {
        shadowOf(getMainLooper()).idle();
    }

    /** L'écran principal, lancé comme Android le lance */
    static MainActivity demarre() {
        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        attend();
        return activite;
    }

    static ViewPager pages(MainActivity activite) {
        return (ViewPager) activite.findViewById(R.id.voleePager);
    }

    /** La page affichée */
    static View page(MainActivity activite) {
        return MainActivity.mVoleeAdapter.getRegisteredFragment(pages(activite).getCurrentItem()).getView();
    }

    static CibleView cible(MainActivity activite) {
        return (CibleView) page(activite).findViewById(R.id.cibleprincipale);
    }

    static String ligneScore(MainActivity activite) {
        return ((android.widget.TextView) page(activite).findViewById(R.id.volee_score)).getText().toString();
    }

    static void clic(Activity activite, int id) {
        activite.findViewById(id).performClick();
        attend();
    }

    static void menu(Activity activite, int id) {
        shadowOf(activite).clickMenuItem(id);
        attend();
    }

    /**
     * Un doigt posé puis levé sur la cible de la page affichée, au point (x, y) en unités de la
     * cible (1000 = rayon), envoyé à la fenêtre comme un vrai toucher.
     */
    static void toucheCible(MainActivity activite, int x, int y) {
        CibleView cible = cible(activite);
        int[] position = new int[2];
        cible.getLocationInWindow(position);
        float parUnite = (cible.getWidth() / 2f) / cible.getPointX(cible.getWidth());
        float px = position[0] + cible.getWidth() / 2f + x * parUnite;
        float py = position[1] + cible.getHeight() / 2f + y * parUnite;
        doigt(activite, MotionEvent.ACTION_DOWN, px, py);
        doigt(activite, MotionEvent.ACTION_UP, px, py);
        attend();
    }

    /** Une volée de plus sur la page après la dernière, marquée au toucher (x, y, x, y...), puis OK */
    static void volee(MainActivity activite, int... xy) {
        pages(activite).setCurrentItem(MainActivity.reunionTir.getSeance().getNombreVolee(), false);
        attend();
        clic(activite, R.id.fab);
        for (int i = 0; i < xy.length; i += 2) {
            toucheCible(activite, xy[i], xy[i + 1]);
        }
        clic(activite, R.id.fab_ok);
    }

    /** Une volée de plus dans le modèle, sur la cible, le diamètre et la distance donnés : flèches en x, y marquées par la cible */
    static void fleches(Seance seance, int cible, String diametre, String distance, int... xy) {
        CibleView face = new CibleView(RuntimeEnvironment.getApplication());
        face.setType(cible, false);
        seance.setTypeCible(cible);
        seance.addVolee(new Volee(cible, diametre, null));
        for (int i = 0; i < xy.length; i += 2) {
            seance.addFleche(new Fleche(xy[i], xy[i + 1], face.getScore(xy[i], xy[i + 1]), distance));
        }
    }

    /** Une volée de plus dans le modèle, aux scores donnés (Ø122, 70 m) */
    static void scores(Seance seance, int... scores) {
        seance.addVolee(new Volee(seance.getTypeCible(), "Ø122", null));
        for (int score : scores) {
            seance.addFleche(new Fleche(0, 0, score, " 70 m"));
        }
    }

    /** Choisit l'élément du menu de l'écran principal et lance l'écran qu'il demande, avec son Intent */
    static <T extends Activity> T ouvre(MainActivity activite, int item, Class<T> ecran) {
        menu(activite, item);
        Intent intent = shadowOf(activite).getNextStartedActivity();
        assertEquals(ecran.getName(), intent.getComponent().getClassName());
        T resultat = Robolectric.buildActivity(ecran, intent).setup().get();
        attend();
        return resultat;
    }

    static String texte(Activity activite, int id) {
        return ((android.widget.TextView) activite.findViewById(id)).getText().toString();
    }

    static void doigt(Activity activite, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent evenement = MotionEvent.obtain(t, t, action, x, y, 0);
        activite.getWindow().getDecorView().dispatchTouchEvent(evenement);
        evenement.recycle();
    }

    /** Un doigt glisse dans la fenêtre de x0 à x1 (pixels), à mi-hauteur de la vue */
    static void glisse(Activity a, View vue, float x0, float x1) {
        int[] position = new int[2];
        vue.getLocationInWindow(position);
        float y = position[1] + vue.getHeight() / 2f;
        doigt(a, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 10; i++) {
            doigt(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
        }
        doigt(a, MotionEvent.ACTION_UP, x1, y);
        affiche(a);
    }

    /**
     * Le temps passe (1,5 s) et la fenêtre est redessinée comme à l'écran : les défilements animés
     * (pages, tiroir) vont jusqu'au bout.
     */
    static void affiche(Activity activite) {
        View fenetre = activite.getWindow().getDecorView();
        Bitmap image = Bitmap.createBitmap(fenetre.getWidth(), fenetre.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            fenetre.draw(new Canvas(image));
        }
        attend();
    }

    /** Les lignes d'une requête sur la base : colonnes séparées par "|", chaque ligne finie par ";" */
    static String base(String requete) {
        StringBuilder lignes = new StringBuilder();
        try (Cursor c = Base.bdd.rawQuery(requete, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    lignes.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                lignes.append(';');
            }
        }
        return lignes.toString();
    }

    /**
     * Mise en place : une séance enregistrée par Base.enregistre, au nom de la réunion remarque,
     * d'un tireur (id -1 : nouveau) et d'une volée sur blason Ø80 à 70 m ; rend l'id du tireur.
     */
    static long seance(long date, int cible, String remarque, long idTireur, String tireur, int... scores) {
        new Base(RuntimeEnvironment.getApplication());
        Base.ouvrir();
        Reunion reunion = new Reunion(cible, remarque, idTireur, tireur, "", 0, 0, 0, 20, 15);
        reunion.setDate(date);
        reunion.getSeance().addVolee(new Volee(cible, "Ø80", null));
        for (int score : scores) reunion.getSeance().addFleche(new Fleche(0, 0, score, " 70 m"));
        Base.enregistre(reunion);
        return reunion.getSeance().getIdTireur();
    }
}
