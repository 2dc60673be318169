/*
 * Drives the two analysis screens through Robolectric. Shots are entered on the main screen
 * through the helpers of Appli, or built straight into a Reunion and put in
 * MainActivity.reunionTir. StatListe or StatZdR is then opened from the menu, and its whole report
 * text is compared. The score sheet is also checked through its send and CSV export menu items,
 * whose choosers envoye reads back, and through genereRapport called directly with a penalty or a
 * group size. Lines the reports fill with DEMO are rebuilt by comptes and zdrDemo.
 */
package champ.arc.score;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The score sheet and group size reports, and the rules they rest on.
 */
public class RapportsTest extends Appli {

    /**
     * Text the reports put in place of most score counts and of the group sizes from 40% to 90%;
     * comptes and zdrDemo repeat it once per line.
     */
    private static final String DEMO = "Version de démonstration";

    @Test
    public void scoreSheetReportIsShownSentAndExportedAsCsv() throws Exception {
        MainActivity activite = demarre();
        // Pairs are x, y: (0,250) scores 8, the centre an X and (-550,0) a 5, and the sheet lists
        // them best first as X 8 5.
        volee(activite, 0, 250, 0, 0, -550, 0);
        // Here (100,0) is a 10, (0,-450) a 6, (700,0) a 4 and (0,1100) a miss, so the end reads 10
        // 6 4 0 = 20.
        volee(activite, 100, 0, 0, -450, 700, 0, 0, 1100);
        StatListe liste = ouvre(activite, R.id.menuAnalyseListe, StatListe.class);
        String rapport = texte(liste, R.id.lyA1Rapport);
        // The total is 23 + 20 = 43 out of 7 arrows × 10 = 70, and the mean 43 / 7 = 6.142... is
        // shown as 6.14; only the X and miss counts carry a number, and the other scores met get
        // the demo line.
        assertEquals("Tireur 1\n\r\n\rAnglaise 10 zones\n\r  10 m Ø122\n\r"
                + "Volée  1 :   X   8  5 = 23\n\rVolée  2 :  10  6  4  0 = 20\n\r\n\r\n\r"
                + "Total : 43 / 70\n\r\n\rNombre de flèches : 7\n\rMoyenne par flèche : 6.14\n\r\n\r"
                + "Nombre de  X  :   1\n\r" + comptes(10, 8, 6, 5, 4) + "Nombre de M : 1\n\r", rapport);

        menu(liste, R.id.menuStatListEnvoi);
        Intent envoi = envoye(liste);
        // The report sits in the mail text between blank lines, and envoye has already checked
        // that the text ends with the email_texte string.
        assertTrue(envoi.getStringExtra(Intent.EXTRA_TEXT).contains("\n\r\n\r" + rapport + "\n\r\n\r"));

        menu(liste, R.id.menuStatListExport);
        File csv = new File(Environment.getExternalStorageDirectory(), "export.csv");
        assertEquals(Uri.parse("file://" + csv.getPath()), envoye(liste).getParcelableExtra(Intent.EXTRA_STREAM));
        // The CSV keeps shooting order rather than the sorted order and flips the sign of y, so
        // 250 becomes -250; it writes the X as 10 and the miss as 0.
        assertEquals("#end;#arrow;x;y;score\n\r1;1;0;-250;8\n\r1;2;0;0;10\n\r1;3;-550;0;5\n\r"
                + "2;1;100;0;10\n\r2;2;0;450;6\n\r2;3;700;0;4\n\r2;4;0;-1100;0\n\r", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
        csv.delete();
        csv.mkdir();                                           // the file can't be written
        menu(liste, R.id.menuStatListExport);
        assertNull("nothing attached", envoye(liste).getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue("without its extra the screen closes", Robolectric.buildActivity(StatListe.class).setup().get().isFinishing());
    }

    @Test
    public void theShooterPickedInTheDrawerIsSentAndExportedWithHisCompoundRule() throws Exception {
        MainActivity activite = demarre();
        // Two shooters: A shoots recurve and scores an 8, while B is added as Poulies with code 1
        // and scores a 10 and an X.
        Reunion reunion = new Reunion(1, "", -1, "A", "", 0, 0, 0, 0, 0);
        scores(reunion.getSeance(), 8);
        reunion.addSeance(-1, "B", "Poulies", 1);
        scores(reunion.getSeance(), 10, Fleche.DIXPLUS);
        reunion.setPremierJoueur();
        MainActivity.reunionTir = reunion;
        StatListe liste = ouvre(activite, R.id.menuAnalyseListe, StatListe.class);
        ((ListView) liste.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Drawer row 1 picked B, so both send and export follow B rather than the first shooter.
        menu(liste, R.id.menuStatListEnvoi);
        assertTrue(envoye(liste).getStringExtra(Intent.EXTRA_TEXT).contains("-\n\r\n\rB (Poulies)\n\r"));
        menu(liste, R.id.menuStatListExport);
        // getNextStartedActivity pops the intent it returns, so this call takes and checks the
        // export chooser before the file is read.
        envoye(liste);
        File csv = new File(Environment.getExternalStorageDirectory(), "export.csv");
        assertEquals("compound: 10 counts 9, X 10", "#end;#arrow;x;y;score\n\r1;1;0;0;9\n\r1;2;0;0;10\n\r",
                new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
    }

    @Test
    public void groupSizeReportGivesCircleSizesMeanOffsetAndRecentredSizes() throws Exception {
        MainActivity activite = demarre();
        // The rings run 100 units apart as in the other tests: (-100,0) is a 10, while (0,200) and
        // (100,100) are 9s.
        volee(activite, -100, 0, -300, 400, 0, 200);
        volee(activite, -200, 100, -600, 0, 100, 100);
        // On the 122 cm face, 100 units come out as ∅12 cm, and the 141 units of the 9 at
        // (100,100) as ∅17 cm; the mean (-183, 133) is shown as 11 cm left and 8 cm down, so
        // positive y points down.
        StatZdR zdr = ouvre(activite, R.id.menuAnalyseZdR, StatZdR.class);
        // sorted 10 (-100,0), 9 (100,100), 9 (0,200), 8, 6, 5; mean (-183, 133); 122 cm face
        assertEquals("Tireur 1\n\nZones de regroupement autour du centre :\n"
                + "ZdR 10% = 10 (∅12 cm)\nZdR 20% = 9 (∅17 cm)\nZdR 30% = 9 (∅17 cm)\n" + zdrDemo()
                + "\nDécalage moyen du groupement :\n  11 cm à gauche 8 cm en bas"
                + "\n\nZones de regroupement autour du point moyen :\n"
                + "ZdR 10% = ∅4 cm \nZdR 20% = ∅19 cm \nZdR 30% = ∅19 cm \n" + zdrDemo(), texte(zdr, R.id.lyA3Rapport));
    }

    @Test
    public void scoreSheetSortsEndsOnlyWithoutPenaltyAndCountsXxAndCompoundTens() {
        // A Reunion built without any screen; each scores call adds one end to its first Seance,
        // one arrow per value in the order given.
        Seance recurve = new Reunion(1, "", -1, "Tireur 1", "", 0, 0, 0, 0, 0).getSeance();
        scores(recurve, 8, Fleche.DIXPLUS, 9, 10);
        // CINQPLUS prints as a small x worth 5 and MANQUE as 0, so the end totals 7 + 5 + 0 = 12.
        scores(recurve, Fleche.CINQPLUS, Fleche.MANQUE, 7);
        String rapport = rapport(recurve, 0, 0);
        assertTrue(rapport, rapport.contains("Volée  1 :   X  10  9  8 = 37\n\rVolée  2 :   x   7  0 = 12\n\r"));
        // The two ends give 37 + 12 = 49 over 7 arrows, hence / 70.
        assertTrue(rapport, rapport.contains("Total : 49 / 70\n\r"));
        // Both kinds of X get their own count line with a number, ahead of the demo lines for 10,
        // 9, 8, 7 and 5.
        assertTrue(rapport, rapport.endsWith("Nombre de  x :   1\n\rNombre de  X  :   1\n\r" + comptes(10, 9, 8, 7, 5) + "Nombre de M : 1\n\r"));

        // penalty 1: shooting order kept, each arrow loses 1 point per earlier arrow and X is no longer an X
        Seance penalite = new Reunion(1, "", -1, "Tireur 1", "", 0, 0, 1, 0, 0).getSeance();
        scores(penalite, 8, Fleche.DIXPLUS, 9, 10);
        rapport = rapport(penalite, 0, 1);
        // Traced: 8 − 0, the X as 10 − 1, 9 − 2 and 10 − 3 give 8 9 7 7, which totals 31.
        assertTrue(rapport, rapport.contains("Volée  1 :   8  9  7  7 = 31\n\r"));
        // No X count line is left, and with no miss there is no M line either.
        assertTrue(rapport, rapport.endsWith("\n\r\n\r" + comptes(9, 8, 7)));

        // Poulies with code 1 makes a compound session, named in the heading and scored by the
        // compound rule.
        Seance compound = new Reunion(1, "", -1, "Tireur 1", "Poulies", 1, 0, 0, 0, 0).getSeance();
        scores(compound, 10, Fleche.DIXPLUS, 9);
        rapport = rapport(compound, 0, 0);
        assertTrue(rapport, rapport.startsWith("Tireur 1 (Poulies)\n\r"));
        // Under the compound rule the 10 counts 9 and the X counts 10, which sorts to 10 9 9.
        assertTrue(rapport, rapport.contains("Volée  1 :  10  9  9 = 28\n\r"));
        // Neither an X nor an M count appears, only the demo lines for 10 and 9.
        assertTrue(rapport, rapport.endsWith("\n\r\n\r" + comptes(10, 9)));
    }

    @Test
    public void scoreSheetGivesSubtotalsPerGroupOfEndsAndTotalsPerDistance() {
        // The report below asks for groups of 2 ends: subtotals follow ends 2 and 4, and the lone
        // fifth end gets one of its own.
        Seance seance = new Reunion(1, "", -1, "Tireur 1", "", 0, 2, 0, 0, 0).getSeance();
        // Each call adds one end on a Ø122 face at the given distance; the heading then shows only
        // Ø122, and each end prints its own distance beneath it.
        fleches(seance, 1, "Ø122", " 70 m", 0, 100, 0, 200);
        fleches(seance, 1, "Ø122", " 70 m", 0, 300, 0, 300);
        fleches(seance, 1, "Ø122", " 50 m", 100, 0, -100, 0);
        fleches(seance, 1, "Ø122", " 50 m", 0, -400, 0, -500);
        // The remark of the fourth end, index 3, is printed after that end's distance line.
        seance.getVolee(3).setComment("vent");
        fleches(seance, 1, "Ø122", " 50 m", 200, 0, 600, 0);
        // The distance totals are 19 + 16 = 35 at 70 m and 20 + 13 + 14 = 47 at 50 m. The grand
        // total is 82 out of 10 arrows × 10, the mean is 8.20, and PARTIEL stops there with no
        // count lines.
        assertEquals("Tireur 1\n\r\n\rAnglaise 10 zones\n\r Ø122\n\r"
                + "Volée  1 :  10  9 = 19\n\r     70 m\n\r"
                + "Volée  2 :   8  8 = 16\n\r     70 m\n\r\n\r  Sous-total : 35\n\r\n\r"
                + "Volée  3 :  10 10 = 20\n\r     50 m\n\r"
                + "Volée  4 :   7  6 = 13\n\r     50 m vent\n\r\n\r  Sous-total : 33\n\r\n\r"
                + "Volée  5 :   9  5 = 14\n\r     50 m\n\r\n\r  Sous-total : 14\n\r\n\r"
                + "\n\rDistance  70 m : 35\n\rDistance  50 m : 47\n\r"
                + "\n\rTotal : 82 / 100\n\r\n\rNombre de flèches : 10\n\rMoyenne par flèche : 8.20",
                StatListe.genereRapport(RuntimeEnvironment.getApplication(), seance, StatListe.PARTIEL, true, 2, 0));
    }

    @Test
    public void groupSizeReportPoolsTheSessionFaceAndDiameterAndKnowsFacesWithoutSizes() throws Exception {
        MainActivity activite = demarre();
        Reunion reunion = new Reunion(1, "", -1, "A", "", 0, 0, 0, 0, 0);
        // Five arrows for A on a 122 cm face: the mean x is (0+200+0+400+600)/5 = 240 and the mean
        // y is (0+0+300+300-800)/5 = -40, shown as 14 cm right and 2 cm up.
        fleches(reunion.getSeance(), 1, "Ø122", " 70 m", 0, 0, 200, 0, 0, 300, 400, 300, 600, -800);
        reunion.addSeance(-1, "B", "", 0);
        fleches(reunion.getSeance(), CibleView.TRISPOT, "Ø80", " 18 m", 500, 500);
        // On the Ø80 face, 100 units from the centre give ∅8 cm, the figure that all three of B's
        // sizes show.
        fleches(reunion.getSeance(), 1, "Ø80", " 18 m", 100, 0);
        fleches(reunion.getSeance(), 1, "Ø80", " 18 m", -100, 0);
        reunion.addSeance(-1, "C", "", 0);
        // C has only a TRISPOT_H face of Ø40, so its report lists the scores without any size in
        // cm and stops after them.
        fleches(reunion.getSeance(), CibleView.TRISPOT_H, "Ø40", " 18 m", -1150, 0, 30, 60);
        reunion.addSeance(-1, "D", "", 0);
        // D has an IMAGE_2D face and no arrows; its report is the no_dispo string alone.
        reunion.getSeance().setTypeCible(CibleView.IMAGE_2D);
        reunion.addSeance(-1, "E", "", 0);
        // E's end has no diameter, and its report shows only the name and a dashed line.
        fleches(reunion.getSeance(), 1, null, " 18 m", 0, 0);
        reunion.setPremierJoueur();
        MainActivity.reunionTir = reunion;
        StatZdR zdr = ouvre(activite, R.id.menuAnalyseZdR, StatZdR.class);
        // 5 arrows: 20% and 30% both read the second one; mean (240, -40)
        assertEquals("A\n\nZones de regroupement autour du centre :\n"
                + "ZdR 10% = 10 (∅0 cm)\nZdR 20% = 9 (∅24 cm)\nZdR 30% = 9 (∅24 cm)\n" + zdrDemo()
                + "\nDécalage moyen du groupement :\n  14 cm à droite 2 cm en haut"
                + "\n\nZones de regroupement autour du point moyen :\n"
                + "ZdR 10% = ∅6 cm \nZdR 20% = ∅29 cm \nZdR 30% = ∅29 cm \n" + zdrDemo(), texte(zdr, R.id.lyA3Rapport));

        ListView tireurs = (ListView) zdr.findViewById(R.id.left_drawer);
        tireurs.performItemClick(null, 1, 1);
        // the trispot end is left out, the two others centre on (0, 0): no offset
        assertEquals("B\n\nZones de regroupement autour du centre :\n"
                + "ZdR 10% = 10 (∅8 cm)\nZdR 20% = 10 (∅8 cm)\nZdR 30% = 10 (∅8 cm)\n" + zdrDemo()
                + "\nDécalage moyen du groupement :\n  ", texte(zdr, R.id.lyA3Rapport));
        tireurs.performItemClick(null, 2, 2);
        assertEquals("C\n\nZones de regroupement autour du centre :\n"
                + "ZdR 10% = 10\nZdR 20% = 10\nZdR 30% = 10\n" + zdrDemo(), texte(zdr, R.id.lyA3Rapport));
        tireurs.performItemClick(null, 3, 3);
        assertEquals(zdr.getString(R.string.no_dispo), texte(zdr, R.id.lyA3Rapport));
        tireurs.performItemClick(null, 4, 4);
        assertEquals("E\n\n----", texte(zdr, R.id.lyA3Rapport));
    }

    /**
     * Builds a COMPLET report, the kind that ends with the count lines, for the given group size
     * and penalty.
     */
    private static String rapport(Seance seance, int groupe, int penalite) {
        Context context = RuntimeEnvironment.getApplication();
        return StatListe.genereRapport(context, seance, StatListe.COMPLET, true, groupe, penalite);
    }

    /** The demo lines in place of the counts of these scores */
    private static String comptes(int... points) {
        String lignes = "";
        for (int point : points) {
            // Right-aligns the score in three characters, so 8 gives two spaces then 8 and 10
            // gives one space then 10, matching the report's columns.
            lignes += "Nombre de " + ("   " + point).substring(("   " + point).length() - 3) + " : " + DEMO + "\n\r";
        }
        return lignes;
    }

    /** The demo lines of the sizes from 40% to 90% */
    private static String zdrDemo() {
        String lignes = "";
        for (int i = 40; i <= 90; i += 10) {
            lignes += "ZdR " + i + "% = " + DEMO + "\n";
        }
        return lignes;
    }

    /** The ACTION_SEND Intent inside the chooser the screen started last */
    private static Intent envoye(StatListe liste) {
        // The intent is taken off the queue, so successive calls walk through the screens started,
        // one at a time.
        Intent choix = shadowOf(liste).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envoi.getAction());
        // Each message read here must end with the email_texte string, whatever report precedes
        // it.
        assertTrue(envoi.getStringExtra(Intent.EXTRA_TEXT).endsWith(liste.getString(R.string.email_texte)));
        return envoi;
    }
}
