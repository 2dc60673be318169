/*
 * Starts MainActivity as Android would and records what it shows: the toolbar title, the score
 * line of the current end page, and a PNG of the whole window in target/ecran.png. It runs as a
 * JUnit test only to get a Robolectric environment and asserts nothing.
 */
package champ.arc.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Le démarrage de l'application (pas un test) : MainActivity lancée comme Android la lance ;
 * affiche le titre et la ligne de score, et enregistre l'écran dans target/ecran.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Lanceur {

    @Test
    public void demarre() throws Exception {
        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work, so the pager and its page fragment exist before
        // they are read.
        shadowOf(getMainLooper()).idle();
        View ecran = activite.getWindow().getDecorView();
        ViewPager pages = (ViewPager) ecran.findViewById(R.id.voleePager);
        // The shown page's fragment comes from the adapter's static registry, looked up by the
        // pager's current item.
        View page = MainActivity.mVoleeAdapter.getRegisteredFragment(pages.getCurrentItem()).getView();
        System.out.println("Titre : " + activite.getSupportActionBar().getTitle());
        System.out.println("Score : " + ((TextView) page.findViewById(R.id.volee_score)).getText());
        // The Config qualifiers fix screen size and density, so the image has the same size on
        // every run, and NATIVE graphics mode makes draw produce real pixels.
        Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        try (FileOutputStream sortie = new FileOutputStream("target/ecran.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println("Écran : target/ecran.png");
    }
}
