package champ.arc.score;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import champ.arc.fleche.MyBD;

import static android.os.Looper.getMainLooper;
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

    static void doigt(Activity activite, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent evenement = MotionEvent.obtain(t, t, action, x, y, 0);
        activite.getWindow().getDecorView().dispatchTouchEvent(evenement);
        evenement.recycle();
    }
}
