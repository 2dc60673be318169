/*
 * Opens BestScore from the main menu over sessions saved beforehand, then reads the rows it shows
 * for all shooters, for the shooter chosen in the drawer, and for all shooters again. Each shooter
 * keeps one best per face, diameter and distance: Cid's 27 gives way to his 30, while Bea keeps
 * her 27 on face 1 and her 8 on face 2.
 */
package champ.arc.score;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The best sessions (BestScore), of all shooters or of one chosen in the drawer.
 */
public class BestScoreTest extends Appli {

    /** Rows shown: shooter and points */
    static String lignes(Activity best) {
        ListView liste = (ListView) best.findViewById(R.id.ly_presente_lisView);
        String lignes = "";
        // Each row adds the remark text up to its first space, a space, the score text and ';'; a
        // remark with no space makes substring throw.
        for (int i = 0; i < liste.getChildCount(); i++) {
            String detail = ((TextView) liste.getChildAt(i).findViewById(R.id.ly_selFiles_remarque)).getText().toString();
            lignes += detail.substring(0, detail.indexOf(' ')) + " "
                    + ((TextView) liste.getChildAt(i).findViewById(R.id.ly_selFiles_score)).getText() + ";";
        }
        return lignes;
    }

    @Test
    public void lesMeilleuresSeancesDeTousOuDUnTireur() {
        // The trailing numbers are the arrows: Bea's 10 + 9 = 19 on face 1 loses to her 10 + 10 +
        // 7 = 27.
        long bea = seance(1_000_000_000_000L, 1, "r1", -1, "Bea", 10, 9);
        seance(1_100_000_000_000L, 1, "r2", bea, "Bea", 10, 10, 7);
        seance(1_200_000_000_000L, 2, "r3", bea, "Bea", 8);
        long cid = seance(1_300_000_000_000L, 1, "r4", -1, "Cid", 10, 10, 7);
        seance(1_400_000_000_000L, 1, "r5", cid, "Cid", 10, 10, 10);
        MainActivity main = demarre();
        // Without its extra, BestScore finishes at once.
        assertTrue("without its extra", Robolectric.buildActivity(BestScore.class).setup().get().isFinishing());

        menu(main, R.id.menuBest);
        Activity best = Robolectric.buildActivity(BestScore.class, shadowOf(main).getNextStartedActivity()).setup().get();
        attend();
        // each shooter's best per face, diameter and distance, highest first
        assertEquals("Cid 30;Bea 27;Bea 8;", lignes(best));
        RadioButton un = (RadioButton) best.findViewById(R.id.ly_presente_one_joueur);
        assertEquals("the shooter of the main screen", "Cid", un.getText().toString());
        // Choosing one shooter narrows the list to Cid's best.
        clic(best, R.id.ly_presente_one_joueur);
        assertEquals("Cid 30;", lignes(best));

        ((ListView) best.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // Drawer position 0 selects Bea, and the radio button takes her name.
        attend();
        assertEquals("Bea", un.getText().toString());
        assertEquals("Bea's 27 only, not Cid's equal 27", "Bea 27;Bea 8;", lignes(best));
        clic(best, R.id.ly_presente_all_joueur);
        assertEquals("Cid 30;Bea 27;Bea 8;", lignes(best));

        // The home item opens the drawer; affiche runs before the drawer's state is checked.
        menu(best, android.R.id.home);
        affiche(best);
        assertTrue("the home icon opens the drawer",
                ((DrawerLayout) best.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
