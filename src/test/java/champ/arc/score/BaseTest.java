/*
 * Tests of the Base store, opened either through demarre() or directly by ouvre(). Three ways of
 * bringing older data in are covered: serialized Seance files from the former app's external
 * folder, SQLite files at schema version 4 or 5 that are upgraded on start, and a current-schema
 * file whose rows are merged in under new ids. The other tests save Reunion objects with the
 * seance helper, then check restore, cascading deletes and filtered queries. Base keeps its
 * database in static state, so each test builds its own rows before calling Base's static methods,
 * and compte reads the same Base.bdd connection.
 */
package champ.arc.score;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import champ.arc.fleche.Base;
import champ.arc.fleche.Fleche;
import champ.arc.fleche.MyBD;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Old files, database upgrade, merge, and the rules of the Base store.
 */
public class BaseTest extends Appli {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void ouvre() {
        // The constructor comes before ouvrir(); tests that call Base's static methods without
        // demarre() open the store this way.
        new Base(app());
        Base.ouvrir();
    }

    private static List<String> tireurs() {
        // The names are sorted so the checks do not depend on the query's row order, and the
        // column is found by its name TIREUR.
        List<String> noms = new ArrayList<>();
        Cursor c = Base.getListTireur(Base.ALL);
        while (c.moveToNext()) noms.add(c.getString(c.getColumnIndex("TIREUR")));
        Collections.sort(noms);
        return noms;
    }

    private static long compte(String table) {
        // queryNumEntries counts all rows of the table through the connection Base holds.
        return DatabaseUtils.queryNumEntries(Base.bdd, table);
    }

    /** A session saved on this date: one end of one arrow worth points for each shooter */
    private static long seance(long date, int cible, String diametre, int points, long... idTireurs) {
        // The first id opens the Reunion, so at least one id is needed or idTireurs[0] throws;
        // each further id adds a Seance. Every Seance then gets one end with one arrow at the
        // centre, at 18 m, worth points. Example: seance(1000, 1, "Ø80", 9, ana, bob) saves two
        // seances of 9 points on date 1000.
        Reunion r = new Reunion(cible, "", idTireurs[0], "", "", 0, 0, 0, 20, 15);
        for (int i = 1; i < idTireurs.length; i++) r.addSeance(idTireurs[i], "", "", 0);
        for (Seance s : r) {
            s.addVolee(new Volee(cible, diametre, null));
            s.addFleche(new Fleche(0, 0, points, "18 m"));
        }
        // The date is set before saving, and enregistre returns it; the tests use that date as the
        // key for restore.
        r.setDate(date);
        return Base.enregistre(r);
    }

    private static File anciens() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/champ.champ.arc.score/files");
    }

    /** A Seance written by the former app, then a compound flag, then the shooter names if any */
    private static void ancienFichier(String nom, long date, boolean compound, String... noms) throws Exception {
        Seance s = new Seance(1, -1, "Club", "", 0);
        s.addVolee(new Volee(1, "Ø80", null));
        // The arrows are an X and a 9, so a compound import scores 10 + 9 = 19.
        s.addFleche(new Fleche(0, 0, Fleche.DIXPLUS, "18 m"));
        s.addFleche(new Fleche(0, 300, 9, "18 m"));
        // The date field is private, so it is set by reflection, as a java.sql.Date.
        Field champ = Seance.class.getDeclaredField("date");
        champ.setAccessible(true);
        champ.set(s, new java.sql.Date(date));
        // The stream order is the Seance, the compound flag, a flag telling whether names follow,
        // the names, and a closing false after them.
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(anciens(), nom)))) {
            o.writeObject(s);
            o.writeBoolean(compound);
            o.writeBoolean(noms.length > 0);
            for (String n : noms) o.writeObject(n);
            if (noms.length > 0) o.writeBoolean(false);
        }
    }

    @Test
    public void oldFilesAreImportedWhenTheDatabaseIsEmpty() throws Exception {
        anciens().mkdirs();
        // The name in brackets becomes the shooter Ana, and the rest, "Club", becomes the
        // session's name.
        ancienFichier("Club[Ana]", 1_000_000L, true);
        // Six names, four of them empty: only Léo and Max become shooters, and the two arrows are
        // shared out one each.
        ancienFichier("Salle", 2_000_000L, true, "Léo", "Max", "", "", "", "");
        // A file holding no serialized object; the import must still finish.
        Files.write(new File(anciens(), "notes").toPath(), "illisible".getBytes());
        List<Runnable> fond = new ArrayList<>();
        // Background tasks are collected in fond instead of run, so the test runs the transfer
        // itself and can check there was exactly one.
        ShadowPausedAsyncTask.overrideExecutor(fond::add);

        demarre();
        assertEquals("the transfer runs in the background", 1, fond.size());
        fond.get(0).run();
        attend();
        // The progress dialog is closed once the transfer is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(List.of("Ana", "Léo", "Max", "Tireur 1"), tireurs());
        Reunion club = Base.restore(1_000_000L);
        assertEquals("Club", club.getFileName());
        assertEquals(1, club.getNombreTireur());
        assertTrue(club.getSeance().isCompound());
        // The X counts 10 for a compound bow, hence 19.
        assertEquals("compound X + 9", 19, club.getSeance().getScore());
        assertEquals("18 m", club.getSeance().getDistance());
        assertEquals("Ø80", club.getSeance().getDiametre());

        Reunion salle = Base.restore(2_000_000L);
        assertEquals("arrows shared out by their number", 2, salle.getNombreTireur());
        // Léo gets the first arrow, the compound X, and Max gets the second, the 9.
        assertEquals("compound X", List.of("Léo", 10), List.of(salle.getSeance(0).getNomTireur(), salle.getSeance(0).getScore()));
        assertEquals("Ø80", salle.getSeance(0).getDiametre());
        assertEquals(List.of("Max", 9), List.of(salle.getSeance(1).getNomTireur(), salle.getSeance(1).getScore()));
        assertEquals("18 m", salle.getSeance(1).getDistance());
    }

    /** The tables of an older version, with one session of Ana and one of Ana and Bob */
    private static void ancienneBase(int version) {
        // Builds scorearc.db at the app's own database path, with SEANCE still holding the
        // shooter's name as text and the ARC flag; version 5 adds REMARQUE to VOLEE. setVersion
        // marks the file, so opening it through Base upgrades it from that version. The rows are
        // Club at 1000 with Ana alone, Salle at 2000 with Ana and Bob, and one end of two arrows,
        // 10 and 9, in Ana's Club session.
        File fichier = app().getDatabasePath("scorearc.db");
        fichier.getParentFile().mkdirs();
        SQLiteDatabase bd = SQLiteDatabase.openOrCreateDatabase(fichier, null);
        bd.execSQL("CREATE TABLE REUNION (DATE INTEGER PRIMARY KEY, REGROUP INTEGER, KILL INTEGER, WOUND INTEGER, PENAL INTEGER, REMARQUE TEXT)");
        bd.execSQL("CREATE TABLE SEANCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE INTEGER, TIREUR TEXT, ARC INTEGER, CIBLE INTEGER, DIAMETRE INTEGER, DISTANCE INTEGER, PTS INTEGER, MAX INTEGER)");
        bd.execSQL("CREATE TABLE VOLEE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, SEANCE INTEGER, DISTANCE INTEGER, DIAMETRE INTEGER, PTS INTEGER, CIBLE INTEGER"
                + (version == 5 ? ", REMARQUE TEXT)" : ")"));
        bd.execSQL("CREATE TABLE FLECHE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, VOLEE INTEGER, DISTANCE INTEGER, X INTEGER, Y INTEGER, PTS INTEGER, SCORE INTEGER)");
        bd.execSQL("INSERT INTO REUNION VALUES (1000, 0, 20, 15, 0, 'Club'), (2000, 0, 20, 15, 0, 'Salle')");
        bd.execSQL("INSERT INTO SEANCE VALUES (1, 1000, 'Ana', 1, 1, 'Ø80', '18 m', 19, 20), (2, 2000, 'Ana', 1, 1, 'Ø80', '18 m', 0, 0), (3, 2000, 'Bob', 0, 1, 'Ø80', '18 m', 0, 0)");
        bd.execSQL(version == 5 ? "INSERT INTO VOLEE VALUES (1, 1, '18 m', 'Ø80', 19, 1, 'vent')"
                : "INSERT INTO VOLEE VALUES (1, 1, '18 m', 'Ø80', 19, 1)");
        bd.execSQL("INSERT INTO FLECHE VALUES (1, 1, '18 m', 0, 0, 10, 100), (2, 1, '18 m', 0, 300, 9, 9)");
        bd.setVersion(version);
        bd.close();
    }

    @Test
    public void version4And5DatabasesAreUpgradedOnStart() throws Exception {
        for (int version = 4; version <= 5; version++) {
            // Each pass clears the previous pass's install and database, so both versions start
            // from the same state.
            nouvelleInstallation();
            app().deleteDatabase("scorearc.db");
            ancienneBase(version);

            demarre();
            // The main screen reopens Salle, the later of the two dates.
            assertEquals("Salle", MainActivity.reunionTir.getFileName());
            assertEquals(2, MainActivity.reunionTir.getNombreTireur());
            // Names stored as text become one shooter row each, Ana only once although she shot
            // twice.
            assertEquals(List.of("Ana", "Bob"), tireurs());
            Reunion club = Base.restore(1000);
            assertEquals("Ana", club.getSeance().getNomTireur());
            // ARC 1 in the old row becomes the compound flag.
            assertTrue(club.getSeance().isCompound());
            assertEquals(19, club.getSeance().getScore());
            // The comment exists only in version 5, so version 4 restores null.
            assertEquals(version == 5 ? "vent" : null, club.getSeance().getVolee(0).getComment());
        }
    }

    @Test
    public void anotherDatabaseFileIsMergedIn() {
        demarre();
        // The date of the session demarre() left, Tireur 1's, is kept to check that it survives
        // the merge.
        long premiere = MainActivity.reunionTir.getDateMillis();
        File fichier = new File(app().getCacheDir(), "autre.db");
        SQLiteDatabase autre = SQLiteDatabase.openOrCreateDatabase(fichier, null);
        // onCreate gives the other file the current schema: BTIREUR for shooters, SEANCE pointing
        // at a shooter id, and VOLEE with REMARQUE before CIBLE.
        MyBD.getInstance(app()).onCreate(autre);
        // the same ids as this database's own rows
        autre.execSQL("INSERT INTO BTIREUR VALUES (1, 'Ana', 0, '')");
        autre.execSQL("INSERT INTO REUNION VALUES (5000, 0, 20, 15, 0, 'Club')");
        autre.execSQL("INSERT INTO SEANCE VALUES (1, 5000, 1, 1, 'Ø80', '18 m', 19, 20)");
        autre.execSQL("INSERT INTO VOLEE VALUES (1, 1, '18 m', 'Ø80', 19, 'vent', 1)");
        autre.execSQL("INSERT INTO FLECHE VALUES (1, 1, '18 m', 0, 0, 10, 100), (2, 1, '18 m', 0, 300, 9, 9)");
        autre.close();

        // Merge has to give the copied shooter, session, end and arrows new ids, since ids 1
        // already exist here; afterwards Tireur 1 stays on his date and Ana comes in at 5000.
        new Base(app()).Merge(fichier);
        assertEquals(2, Base.getListeSeances(Base.ORDRE_DATE_DES).getCount());
        assertEquals("Tireur 1", Base.restore(premiere).getSeance().getNomTireur());
        Reunion club = Base.restore(5000);
        assertEquals("Club", club.getFileName());
        assertEquals("Ana", club.getSeance().getNomTireur());
        assertEquals("X + 9", 19, club.getSeance().getScore());
        assertEquals("vent", club.getSeance().getVolee(0).getComment());

        // Merging the same file again must throw SQLException; an AssertionError from the line
        // below is not caught, so a merge that does not throw fails the test.
        long fleches = compte("FLECHE");
        try {
            new Base(app()).Merge(fichier);
            throw new AssertionError("its sessions are here already");
        } catch (android.database.SQLException attendu) {
            // The failed merge copies no arrow and leaves only the main database listed.
            assertEquals("nothing copied", fleches, compte("FLECHE"));
            assertEquals("the file is detached", 1, base("PRAGMA database_list").split(";").length);
        }
    }

    @Test
    public void aSessionSavedTwiceIsOneSessionAndComesBackWhole() {
        ouvre();
        long bob = Base.addTireur("Bob", MainActivity.COMPOUND, "Hoyt");
        // Ana is given by name with id -1, and saving creates her as a shooter.
        Reunion r = new Reunion(16, "Chasse", -1, "Ana", "", MainActivity.RECURVE, 0, 0, 20, 15);
        Volee v = new Volee(16, "Ø80", "vent");
        // The 3D face type is stored per end and must come back unchanged.
        v.setTypeCible3D(3);
        r.getSeance().addVolee(v);
        r.getSeance().addFleche(new Fleche(10, -20, 10, "20 m"));
        long date = Base.enregistre(r);

        // A second shooter joins the same Reunion after its first save.
        r.addSeance(bob, "Bob", "Hoyt", MainActivity.COMPOUND);
        r.getSeance().addVolee(new Volee(16, "Ø80", null));
        r.getSeance().addFleche(new Fleche(-5, 0, 11, "30 m"));
        // Saving again keeps the date and replaces rather than duplicates: two seances in all,
        // both on that date.
        assertEquals(date, Base.enregistre(r));
        assertEquals(List.of("Ana", "Bob"), tireurs());
        Cursor seances = Base.getListeSeances(Base.ORDRE_DATE_DES);
        assertEquals(2, seances.getCount());
        while (seances.moveToNext()) assertEquals(date, seances.getLong(0));

        Reunion lu = Base.restore(date);
        assertEquals("Chasse", lu.getFileName());
        Seance ana = lu.getSeance(0);
        // The id given to Ana by the first save is the one the Reunion holds.
        assertEquals(r.getSeance(0).getIdTireur(), ana.getIdTireur());
        assertEquals("Ana", ana.getNomTireur());
        Volee volee = ana.getVolee(0);
        assertEquals(16, volee.getTypeCible());
        assertEquals(3, volee.getTypeCible3D());
        assertEquals("Ø80", volee.getDiametre());
        assertEquals("vent", volee.getComment());
        Fleche f = volee.getFleche(0);
        // x, y, score and distance come back as given, negative y included.
        assertEquals(List.of(10, -20, 10, "20 m"), List.of(f.x, f.y, f.getScore(), f.getDistance()));
        Seance b = lu.getSeance(1);
        assertEquals(List.of("Bob", "Hoyt", true), List.of(b.getNomTireur(), b.getNomArc(), b.isCompound()));
        assertEquals(11, b.getScore());
        assertEquals("30 m", b.getDistance());
    }

    @Test
    public void deletionsDropAReunionOnlyWithItsLastSeance() {
        ouvre();
        long ana = Base.addTireur("Ana", 0, ""), bob = Base.addTireur("Bob", 0, "");
        long d1 = seance(1000, 1, "Ø80", 9, ana, bob), d2 = seance(2000, 1, "Ø80", 8, ana, bob),
                d3 = seance(3000, 1, "Ø80", 7, bob);
        // seance ids follow the saves: 1 Ana and 2 Bob on d1, 3 Ana and 4 Bob on d2, 5 Bob on d3
        Base.deleteSeance(d1, 1);
        // Deleting seance 1, Ana's on d1, keeps d1 because Bob's seance still belongs to it.
        assertEquals("Bob", Base.restore(d1).getSeance().getNomTireur());

        // The rename shows in Bob's saved seances, along with the new bow name, and type 1 reads
        // as compound.
        Base.updateTireur(bob, "Robert", 1, "Hoyt");
        Seance robert = Base.restore(d2).getSeance(1);
        assertEquals(List.of("Robert", "Hoyt", true), List.of(robert.getNomTireur(), robert.getNomArc(), robert.isCompound()));
        // An empty name deletes Bob and his three seances: d1 and d3 lose their last seance and
        // go, while d2 keeps Ana's, whose single arrow is the only one left.
        Base.updateTireur(bob, "", 0, "");
        assertEquals(List.of("Ana"), tireurs());
        assertNull(Base.restore(d1));
        assertNull(Base.restore(d3));
        assertEquals(1, Base.restore(d2).getNombreTireur());
        assertEquals(1, compte("FLECHE"));

        // Seance 3 is Ana's on d2, the last of all, so the store ends empty with no end or arrow
        // left behind.
        Base.deleteSeance(d2, 3);
        assertTrue(Base.isVide());
        assertEquals(0, compte("SEANCE") + compte("VOLEE") + compte("FLECHE"));
    }

    @Test
    public void queriesFilterByShooterFaceDiameterDistanceAndKeepEachShootersBest() {
        ouvre();
        long ana = Base.addTireur("Ana", 0, ""), bob = Base.addTireur("Bob", 0, "");
        // Five sessions with one 18 m arrow each: Ana scores 8 and 9 on face 1 Ø80 and 7 on face 2
        // Ø40; Bob scores 9 on face 1 Ø80 and 5 on face 1 Ø122.
        seance(1000, 1, "Ø80", 8, ana);
        seance(2000, 1, "Ø80", 9, ana);
        seance(3000, 2, "Ø40", 7, ana);
        seance(4000, 1, "Ø80", 9, bob);
        seance(5000, 1, "Ø122", 5, bob);
        // ALL is cast to int for the face argument, and a null diameter or distance filters
        // nothing.
        assertEquals(3, Base.getListeSeances(ana, (int) Base.ALL, null, null).getCount());
        assertEquals(3, Base.getListeSeances(Base.ALL, 1, "Ø80", null).getCount());
        assertEquals(2, Base.getListeSeances(ana, 1, "Ø80", "18 m").getCount());
        // The helper always records 18 m, so 30 m matches nothing.
        assertEquals(0, Base.getListeSeances(Base.ALL, (int) Base.ALL, null, "30 m").getCount());

        // Ana's 8 at 1000 drops behind her 9 on the same face, diameter and distance; the others
        // differ in face or diameter, so each of them is a best.
        assertEquals(List.of(2000L, 3000L, 4000L, 5000L), dates(Base.getListeSeancesMaxScore(Base.ALL)));
        assertEquals(List.of(2000L, 3000L), dates(Base.getListeSeancesMaxScore(ana)));
        assertEquals(List.of(4000L, 5000L), dates(Base.getListeSeancesMaxScore(bob)));

        // Ana starts with six sight-mark rows.
        assertEquals(6, Base.getCarac(ana, true).getCount());
        // A setting for an existing distance updates that row, a null value removes 10 m, and
        // POIGNEE stays out of the sight list, so five rows remain.
        Base.addCarac(ana, "DIS 18 m", "4.5");
        Base.addCarac(ana, "DIS 10 m", null);
        Base.addCarac(ana, "POIGNEE", "25");
        Cursor viseur = Base.getCarac(ana, true);
        assertEquals(5, viseur.getCount());
        // The rows are ordered by distance, so with 10 m gone, 18 m comes second.
        viseur.moveToPosition(1);
        assertEquals(List.of("DIS 18 m", "4.5"), List.of(viseur.getString(0), viseur.getString(1)));
        // The list without sight marks has as many rows for Ana as for Bob.
        assertEquals(6, Base.getCarac(ana, false).getCount());
        assertEquals(6, Base.getCarac(bob, false).getCount());
    }

    private static List<Long> dates(Cursor c) {
        List<Long> dates = new ArrayList<>();
        while (c.moveToNext()) dates.add(c.getLong(0));
        // The dates are sorted so the checks do not depend on the query's row order.
        Collections.sort(dates);
        return dates;
    }
}
