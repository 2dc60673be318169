/*
 * Robolectric tests of the main screen's pager of ends: turning pages by swipes, placing arrows by
 * drags in edit mode, carrying the chosen face, diameter and distance into ends, and picking a 3D
 * animal. The helpers here read and set spinners and touch the menu picture, alongside the
 * inherited helpers that start the activity, tap, swipe and query the database. Assertions also
 * read MainActivity's static session and mode.
 */
package champ.arc.score;

import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import champ.arc.fleche.Volee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ends of the main screen's pager, and the face, diameter and distance of an end.
 */
public class VoleesTest extends Appli {

    /**
     * Selects a position on a spinner of the current page, then calls attend() before returning,
     * as toucheMenu does after its touches.
     */
    static void choisis(MainActivity a, int spinner, int position) {
        ((Spinner) page(a).findViewById(spinner)).setSelection(position);
        attend();
    }

    static int choix(MainActivity a, int spinner) {
        return ((Spinner) page(a).findViewById(spinner)).getSelectedItemPosition();
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the fab's icon was built
     * from, so tests can tell the add page from an existing end.
     */
    static int iconeFab(MainActivity a) {
        return shadowOf(((FloatingActionButton) a.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipingShowsEachEndAndThePageAfterTheLastAddsOne() {
        MainActivity a = demarre();
        clic(a, R.id.fab);
        toucheCible(a, 0, 0);
        toucheCible(a, 0, 250);
        clic(a, R.id.fab_ok);
        glisse(a, cible(a), 300, 40);   // locked: a swipe across the target turns the page
        assertEquals(1, pages(a).getCurrentItem());
        assertEquals(R.drawable.ic_add_white_48dp, iconeFab(a));
        assertEquals("Total : 18", ligneScore(a));

        clic(a, R.id.fab);
        toucheCible(a, -550, 0);
        toucheCible(a, 0, 650);
        clic(a, R.id.fab_ok);
        // Two ends plus the trailing add page make three pages.
        assertEquals(3, pages(a).getAdapter().getCount());
        assertEquals("Volée 2 : 5 4 = 9\nTotal : 27", ligneScore(a));

        glisse(a, cible(a), 60, 320);
        assertEquals(0, pages(a).getCurrentItem());
        assertEquals(R.drawable.ic_edit_white_48dp, iconeFab(a));
        assertEquals("Volée 1 : X 8 = 18\nTotal : 27", ligneScore(a));
        // base joins rows with ";", so each end keeps its own points in insertion order.
        assertEquals("18;9;", base("SELECT PTS FROM VOLEE ORDER BY _ID"));
    }

    @Test
    public void inEditModeADragFromTheTargetPlacesAnArrowWhereItLiftsAndADragElsewhereTurnsThePage() {
        MainActivity a = demarre();
        clic(a, R.id.fab);
        glisse(a, cible(a), 300, 50);
        assertEquals(0, pages(a).getCurrentItem());
        assertEquals("Volée 1 : 3 = 3\nTotal : 3", ligneScore(a));
        // The stored arrow takes its x from where the drag lifted, not from where it started on
        // the target.
        assertEquals(-802, MainActivity.reunionTir.getSeance().getVolee(0).getFleche(0).x);

        // A drag starting on the score view rather than the target turns the page and leaves edit
        // mode locked.
        glisse(a, page(a).findViewById(R.id.volee_score), 300, 40);
        assertEquals(1, pages(a).getCurrentItem());
        assertEquals(MainActivity.VERROU, MainActivity.mode);
        assertEquals("3;", base("SELECT PTS FROM SEANCE"));
    }

    @Test
    public void theChosenFaceDiameterAndDistanceGoToTheEndItsArrowsAndTheNextEnd() {
        MainActivity a = demarre();
        clic(a, R.id.fab);
        assertEquals("a first end takes Ø122", 3, choix(a, R.id.volee_diametre));
        choisis(a, R.id.volee_cible, 4);      // Campagne, code 5
        choisis(a, R.id.volee_diametre, 2);   // Ø80
        choisis(a, R.id.volee_distance, 2);   // 18 m
        toucheCible(a, 0, 0);
        toucheCible(a, 0, 250);
        assertEquals("Volée 1 : 6 3 = 9\nTotal : 9", ligneScore(a));
        clic(a, R.id.fab_ok);

        glisse(a, cible(a), 300, 40);
        choisis(a, R.id.volee_diametre, 1);   // Ø60 on the add page, where no end takes it
        clic(a, R.id.fab);
        assertEquals(4, choix(a, R.id.volee_cible));
        // The new end copies the previous end's diameter rather than the Ø60 left selected on the
        // add page.
        assertEquals("the new end's own diameter shows", 2, choix(a, R.id.volee_diametre));
        assertEquals(2, choix(a, R.id.volee_distance));
        toucheCible(a, 0, 120);
        clic(a, R.id.fab_ok);
        assertEquals("Volée 2 : 4 = 4\nTotal : 13", ligneScore(a));
        assertEquals("5|Ø80| 18 m|9;5|Ø80| 18 m|4;", base("SELECT CIBLE, DIAMETRE, DISTANCE, PTS FROM VOLEE ORDER BY _ID"));
        assertEquals("5|Ø80| 18 m|13;", base("SELECT CIBLE, DIAMETRE, DISTANCE, PTS FROM SEANCE"));
    }

    /** A touch on the menu picture (240 px, centred on the target): the cell of column c, row r */
    static void toucheMenu(MainActivity a, int c, int r) {
        // The picture's left and top edges sit 120 px before the target's centre; each cell is 40
        // px and the +20 aims at its middle, so c = -1 lands 140 px left of centre, outside the
        // picture.
        int[] position = new int[2];
        cible(a).getLocationInWindow(position);
        float x = position[0] + cible(a).getWidth() / 2f - 120 + 40 * c + 20;
        float y = position[1] + cible(a).getHeight() / 2f - 120 + 40 * r + 20;
        doigt(a, MotionEvent.ACTION_DOWN, x, y);
        doigt(a, MotionEvent.ACTION_UP, x, y);
        attend();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThreeDFaceTakesItsAnimalFromTheMenuPictureThenScoresByZone() {
        MainActivity a = demarre();
        clic(a, R.id.fab);
        choisis(a, R.id.volee_cible, 13);   // 3D, code 16
        Volee volee = MainActivity.reunionTir.getSeance().getVolee(0);
        toucheMenu(a, -1, 0);               // beside the picture: no animal
        assertEquals(0, volee.getTypeCible3D());
        // With six 40 px columns across 240 px, column 2 of row 4 is cell 4 × 6 + 2 = 26.
        toucheMenu(a, 2, 4);                // cell 26 of menuAnimaux
        assertEquals(27, volee.getTypeCible3D());
        // Choosing the animal places no arrow.
        assertEquals(0, volee.nombreFleche());

        toucheCible(a, 0, 0);
        toucheCible(a, 300, 0);
        toucheCible(a, 700, 0);
        toucheCible(a, 900, 0);
        assertEquals("Volée 1 : 11 8 5 M = 24\nTotal : 24", ligneScore(a));
        clic(a, R.id.fab_ok);
        // CIBLE holds the animal above the low 8 bits and the face code below: (27 << 8) + 16 =
        // 6928, which the int sum computes before the string is joined.
        assertEquals((27 << 8) + 16 + "|24;", base("SELECT CIBLE, PTS FROM VOLEE"));
    }
}
