/*
 * Stores archery records in one shared SQLite database, reached through the static bdd handle.
 * REUNION rows are keyed by a DATE in milliseconds. Each has SEANCE rows, one per shooter. Each
 * SEANCE has VOLEE rows, and each VOLEE has FLECHE rows. Shooters live in BTIREUR and their
 * settings in CARAC. A Base must be constructed so the helper is set, and ouvrir must run before
 * any other call. enregistre writes a Reunion tree and restore rebuilds it. The delete methods
 * remove children before parents, and the list methods hand back open cursors for the caller to
 * close.
 */
package champ.arc.fleche;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Base {
    /**
     * Set by every constructor call and shared by all static methods, so a later Base replaces the
     * helper for everyone.
     */
    static private MyBD myBD ;

    /**
     * Compared against shooter ids, target types and dates to mean "no filter on this value"; the
     * int target type -1 compares equal to it as well.
     */
    public static long ALL = -1 ;
    /**
     * Sort codes read by getListeSeances(int); a value outside 1 to 10 keeps the default of date
     * descending.
     */
    public static final int ORDRE_DATE_DES = 1 ;
    public static final int ORDRE_DATE_ASC = 2 ;
    public static final int ORDRE_CIBLE_ASC = 3 ;
    public static final int ORDRE_CIBLE_DES = 4 ;
    public static final int ORDRE_TIREUR_ASC = 5 ;
    public static final int ORDRE_TIREUR_DESC = 6 ;
    public static final int ORDRE_DIST_ASC = 7 ;
    public static final int ORDRE_DIST_DES = 8 ;
    public static final int ORDRE_RQ_ASC = 9 ;
    public static final int ORDRE_RQ_DES = 10 ;

    private static String TAG = "Base" ;

    public Base(Context context) {
        myBD = MyBD.getInstance( context);
    }

    /**
     * Null until ouvrir runs; after fermer every method fails until ouvrir opens it again.
     */
    public static SQLiteDatabase bdd;

    /**
     * getWritableDatabase lets the helper create or upgrade the file before the handle is
     * returned.
     */
    public static void ouvrir() {
        bdd = myBD.getWritableDatabase();
    }

    public static synchronized void  fermer() {
        bdd.close();

    }

    /**
     * Rebuilds the reunion stored under idDate. Returns null when the reunion row, its seances or
     * the first seance's shooter are missing. The first SEANCE row and its shooter feed the
     * Reunion constructor. Each later SEANCE row is added with addSeance before its volees are
     * read through getSeance.
     */
    public static   Reunion restore(long idDate) {
        Reunion reunion = null ;
        // Only the first row of each cursor is read for the reunion's remark, penalty, grouping,
        // kill and wound values.
        final Cursor cr = bdd.query("REUNION", new String[] {"REGROUP", "REMARQUE", "PENAL", "KILL", "WOUND"}, "DATE = ?", new String[] {String.valueOf(idDate)}, null, null, null);
        Cursor cs = bdd.query("SEANCE", new String[] {"_IDT",  "CIBLE",  "DIAMETRE", "DISTANCE", "PTS", "_ID" }, "DATE = ?", new String[] {String.valueOf(idDate)}, null, null, null);
        if ((cr != null)&&(cs!=null)&&( cr.getCount() != 0)&&( cs.getCount() != 0)){
            cr.moveToFirst();
            cs.moveToFirst();

            // Looks up the shooter of the first seance only; the later seances fetch theirs inside
            // the loop.
            Cursor ct = bdd.query("BTIREUR", new String[] {"_IDT",  "TIREUR",  "ARC", "NOMARC"}, "_IDT = ?", new String[] {String.valueOf(cs.getLong(cs.getColumnIndex("_IDT")))}, null, null, null);
            if ((ct == null)||( ct.getCount() == 0)) {
                cr.close();
                cs.close();
                if (ct != null) ct.close();
                return null ;
            }
            else {
                ct.moveToFirst();
                reunion = new Reunion(cs.getInt(cs.getColumnIndex("CIBLE")), cr.getString(cr.getColumnIndex("REMARQUE")), ct.getLong(ct.getColumnIndex("_IDT")), ct.getString(ct.getColumnIndex("TIREUR")), ct.getString(ct.getColumnIndex("NOMARC")), ct.getInt(ct.getColumnIndex("ARC")),cr.getInt(cr.getColumnIndex("REGROUP")), cr.getInt(cr.getColumnIndex("PENAL")),cr.getInt(cr.getColumnIndex("KILL")),cr.getInt(cr.getColumnIndex("WOUND")) );
                reunion.setDate(idDate);
                // One pass per SEANCE row; the volees and arrows of the current row are attached
                // before the cursor moves on.
                while (!cs.isAfterLast()) {

                    // The volee columns are then read by position in this projection: getInt(0) is
                    // CIBLE, getString(1) is DIAMETRE, getString(5) is REMARQUE and getLong(4) is
                    // the _ID used to find its arrows.
                    final Cursor cv = bdd.query("VOLEE", new String[]{"CIBLE",  "DIAMETRE", "DISTANCE", "PTS", "_ID", "REMARQUE"}, "SEANCE = ? ", new String[]{String.valueOf(cs.getLong(cs.getColumnIndex("_ID")))}, null, null, null);
                    if (cv != null) {
                        cv.moveToFirst();

                        while (!cv.isAfterLast()) {
                            reunion.getSeance().addVolee(new Volee(cv.getInt(0), cv.getString(1), cv.getString(5)));

                            // Arrows are read by position too: 1 is X, 2 is Y, 4 is SCORE and 0 is
                            // DISTANCE.
                            final Cursor cf = bdd.query("FLECHE", new String[]{"DISTANCE", "X", "Y", "PTS",  "SCORE"}, "VOLEE = ?", new String[]{String.valueOf(cv.getLong(4))}, null, null, null);
                            if (cf != null) {
                                cf.moveToFirst();
                                while (!cf.isAfterLast()) {
                                    reunion.getSeance().addFleche(new Fleche(cf.getInt(1), cf.getInt(2), cf.getInt(4), cf.getString(0)));
                                    cf.moveToNext();

                                }
                            }
                            cf.close();
                            cv.moveToNext();
                        }
                        cv.close();

                    }
                    cs.moveToNext();
                    // When another seance follows, the shooter cursor is replaced by one for that
                    // row's _IDT. The seance is added now, so the next pass's volees go through
                    // getSeance after it.
                    if (!cs.isAfterLast()) {
                        ct.close();
                        ct = bdd.query("BTIREUR", new String[]{"_IDT",  "TIREUR",  "ARC", "NOMARC"}, "_IDT = ?", new String[]{String.valueOf(cs.getLong(cs.getColumnIndex("_IDT")))}, null, null, null);
                        ct.moveToFirst();
                        reunion.addSeance(new Seance(cs.getInt(cs.getColumnIndex("CIBLE")), ct.getLong(ct.getColumnIndex("_IDT")), ct.getString(ct.getColumnIndex("TIREUR")), ct.getString(ct.getColumnIndex("NOMARC")), ct.getInt(ct.getColumnIndex("ARC"))));

                    }
                }
                cs.close();
                cr.close();
                ct.close();

            }
        } else {
            // Only the cursors that were opened are closed; the method then returns null.
            if (cr != null) cr.close();
            if (cs != null) cs.close();
        }
        return reunion;
    }

    /**
     * Maps a sort code to an ORDER BY clause and lists every seance with its reunion and shooter.
     * Each row is one seance, so a reunion with two shooters gives two rows.
     */
    public static Cursor getListeSeances( int ordre) {
        String tri = "R.DATE DESC";
        switch (ordre) {
            case ORDRE_DATE_DES:
                tri = "R.DATE DESC";
                break;
            case ORDRE_DATE_ASC:
                tri = "S.DATE";
                break;
            case ORDRE_CIBLE_ASC:
                tri = "S.CIBLE";
                break;
            case ORDRE_CIBLE_DES:
                tri = "S.CIBLE DESC";
                break;
            case ORDRE_TIREUR_ASC:
                tri = "T.TIREUR";
                break;
            case ORDRE_TIREUR_DESC:
                tri = "T.TIREUR DESC";
                break;
            case ORDRE_DIST_ASC:
                tri = "S.DISTANCE";
                break;
            case ORDRE_DIST_DES:
                tri = "S.DISTANCE DESC";
                break;
            case ORDRE_RQ_ASC:
                tri = "R.REMARQUE";
                break;
            case ORDRE_RQ_DES:
                tri = "R.REMARQUE DESC";
                break;
        }

        // AUTRE_TIREUR is the name of a shooter with a different _IDT in the same reunion. It is
        // null when the seance's shooter was alone. As a scalar subquery, it yields only the first
        // match when there are several.
        final String q = "SELECT R.DATE, " +
                " R.REMARQUE, " +
                " T.TIREUR, " +
                " (SELECT T2.TIREUR FROM BTIREUR T2 INNER JOIN SEANCE S2 ON S2.DATE=R.DATE WHERE  S2._IDT=T2._IDT AND S2._IDT!=S._IDT) AS AUTRE_TIREUR ," +
                " T.ARC," +
                " S.CIBLE," +
                " S.DISTANCE," +
                " S.DIAMETRE," +
                " S.PTS," +
                " S._ID," +
                " S.MAX" +
                " FROM REUNION R" +
                " INNER JOIN BTIREUR T ON S._IDT=T._IDT" +
                " INNER JOIN SEANCE S ON S.DATE=R.DATE" +
                " ORDER BY " + tri;

        return bdd.rawQuery( q, null );
    }

    /**
     * Filters seances by shooter, target type, diameter and distance; ALL or null drops that
     * filter, and the surviving ones are joined with AND. Example: idTireur 3, typeCible ALL,
     * diametre "80", distance null gives WHERE T._IDT= "3" AND S.DIAMETRE= ? with args ["80"].
     */
    public static Cursor getListeSeances( long idTireur, int typeCible, String diametre,  String distance) {
        String critere = "";
        final List<String> args = new ArrayList<>();
        if (idTireur != ALL) {
            // The shooter id and target type are written into the SQL text. Diameter and distance
            // are bound as ? args, added in the same order as their placeholders.
            critere = critere + " WHERE T._IDT= \"" + idTireur +  "\"";
        }
        if (typeCible != ALL) {
            if (critere.equals("")) {
                critere = " WHERE " ;
            }
            else {
                critere=critere+" AND " ;
            }
            critere = critere + "S.CIBLE= \"" + typeCible +  "\"";
        }
        if (diametre != null ) {
            if (critere.equals("")) {
                critere = " WHERE " ;
            }
            else {
                critere=critere+" AND " ;
            }
            critere = critere + "S.DIAMETRE= ?";
            args.add(diametre);
        }
        if (distance != null ) {
            if (critere.equals("")) {
                critere = " WHERE " ;
            }
            else {
                critere=critere+" AND " ;
            }
            critere = critere + "S.DISTANCE= ?";
            args.add(distance);
        }
        final String q = "SELECT S.DATE, " +
                " R.REMARQUE, " +
                " T.TIREUR, " +
                " T.ARC," +
                " S.CIBLE," +
                " S.DISTANCE," +
                " S.DIAMETRE," +
                " S.PTS," +
                " S._ID," +
                " S.MAX" +
                " FROM SEANCE S" +
                " INNER JOIN BTIREUR T ON S._IDT=T._IDT" +
                " INNER JOIN REUNION R ON S.DATE=R.DATE" +
                critere + " ORDER BY S.DATE" ;

        return bdd.rawQuery( q, args.toArray(new String[0]) );

    }

    /**
     * Deletes arrows, volees, seances, then the REUNION row for one date, children first because
     * the lower tables are found only through their parents' ids. An exception is logged and rolls
     * the transaction back; the caller is not told.
     */
    public static void deleteReunion (final Long idDate ) {

        bdd.beginTransaction();
        try {

            bdd.execSQL("DELETE FROM FLECHE WHERE VOLEE IN (SELECT V._ID FROM VOLEE V INNER JOIN SEANCE S ON S._ID= v.SEANCE WHERE S.DATE = ? )", new String[]{String.valueOf(idDate)});
            bdd.execSQL("DELETE FROM VOLEE WHERE SEANCE IN (SELECT S._ID FROM SEANCE S WHERE S.DATE = ? )", new String[]{String.valueOf(idDate)});
            bdd.delete("SEANCE", "DATE =? ", new String[]{String.valueOf(idDate)});
            bdd.delete("REUNION", "DATE =? ", new String[]{String.valueOf(idDate)});
            bdd.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("Error in transaction", e.toString());
        } finally {
            bdd.endTransaction();
        }
    }


    /**
     * Keeps each seance whose PTS equals the best PTS among seances with the same CIBLE, DIAMETRE
     * and DISTANCE. With ALL the best is taken per shooter, otherwise only the given shooter's
     * seances are kept. Ties give several rows.
     */
    public static Cursor getListeSeancesMaxScore(long idTireur) {
        // SS._IDT= S._IDT keeps the maximum per shooter; the extra S._IDT= ? then narrows the
        // result to one shooter, bound through args.
        String memeTireur ;
        String[] args = null;
        if (idTireur == ALL) {
            memeTireur = " AND SS._IDT= S._IDT" ;
        }
        else {
            memeTireur = " AND SS._IDT= S._IDT AND S._IDT= ?" ;
            args = new String[] {String.valueOf(idTireur)};
        }

        // Example: one shooter has two 80 cm seances at 18 m on the same target type, scoring 250
        // and 270. The subquery returns 270, so only the 270 row is kept. Rows come out best score
        // first.
        final String q =  "SELECT R.DATE, " +
                " R.REMARQUE, " +
                " T.TIREUR, " +
                " T.ARC," +
                " S.CIBLE," +
                " S.DISTANCE," +
                " S.DIAMETRE," +
                " S.PTS," +
                " S._ID," +
                " S.MAX" +
                " FROM REUNION R" +
                " INNER JOIN BTIREUR T ON S._IDT=T._IDT" +
                " INNER JOIN SEANCE S ON S.DATE=R.DATE" +
                " WHERE S.PTS = (SELECT MAX(SS.PTS)" +
                "  FROM SEANCE SS" +
                " WHERE      " +
                " SS.CIBLE= S.CIBLE" +
                "   AND SS.DIAMETRE= S.DIAMETRE" +
                "   AND SS.DISTANCE= S.DISTANCE" +  memeTireur+
                ") ORDER BY  S.PTS DESC " ;
        return bdd.rawQuery( q, args);

    }


    /**
     * Removes one seance with its volees and arrows. It then counts the seances left on idDate
     * inside the same transaction, which already sees the deletion. When none remain, the REUNION
     * row goes too, so no reunion is left without seances.
     */
    public static void deleteSeance (final long idDate, final long id) {
        bdd.beginTransaction();
        try {

            bdd.execSQL("DELETE FROM FLECHE WHERE VOLEE IN (SELECT V._ID FROM VOLEE V INNER JOIN SEANCE S ON S._ID= v.SEANCE WHERE S._ID = ? )", new String[]{String.valueOf(id)});
            bdd.execSQL("DELETE FROM VOLEE WHERE SEANCE IN (SELECT S._ID FROM SEANCE S WHERE S._ID = ? )", new String[]{String.valueOf(id)});
            bdd.delete("SEANCE", "_ID =? ", new String[]{String.valueOf(id)} );
            final  Cursor cs = bdd.query( "SEANCE", new String[] {"_ID" }, "DATE = ?", new String[] {String.valueOf(idDate)}, null, null, null);
            if ((cs==null)||(cs.getCount()==0)) {
                bdd.delete("REUNION", "DATE =? ", new String[]{String.valueOf(idDate)} );
            }
            if (cs != null) cs.close();
            bdd.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("Error in transaction", e.toString());
        } finally {
            bdd.endTransaction();
        }
    }

    /**
     * ALL lists every shooter; a date lists the shooters with a seance on that date. A shooter
     * with two seances on it appears twice, since the join has no DISTINCT.
     */
    public static Cursor getListTireur (final long dateMillis) {
        String critere = "";
        if (dateMillis != ALL) {
            critere = " INNER JOIN SEANCE S ON S._IDT=T._IDT" +
                    " WHERE " +
                    "DATE==" + dateMillis ;
        }
        final String q =  "SELECT " +
                "TIREUR, " +
                "ARC, " +
                "NOMARC, " +
                "_IDT" +
                " FROM BTIREUR T "
                + critere ;
        return bdd.rawQuery( q, null);

    }

    public static Cursor getTypeCible (long idTireur) {
        // Grouping by CIBLE returns each target type the shooter has used once.
        return bdd.query("SEANCE", new String[] {"CIBLE" }, "_IDT = ? ", new String[] {String.valueOf(idTireur)}, "CIBLE", null, null);
    }

    /**
     * Finds a shooter's _IDT by name, bow type and bow name; 0 is returned only when the query
     * yields no cursor.
     */
    private static long idTireur (final String nomTireur, int arc, String nomArc) {

        final Cursor c = bdd.query("BTIREUR", new String[] {"_IDT"}, "TIREUR = ? AND ARC = ? AND NOMARC = ? ", new String[] {nomTireur, String.valueOf(arc), nomArc}, "TIREUR", null, null);
        long idTireurl = 0;

        if (c != null) {
            c.moveToFirst();
            idTireurl = c.getLong(c.getColumnIndex("_IDT"));
            c.close();
        }
        return idTireurl ;
    }

    /**
     * rowid is aliased to _id, the column Android's CursorAdapter requires. GROUP BY gives each
     * diameter used by this shooter on this target type once.
     */
    public static Cursor getdiametre(long idTireur, int typeCible) {
        return bdd.rawQuery("SELECT rowid _id,DIAMETRE FROM SEANCE " +
                " WHERE _IDT = \"" + idTireur +  "\" "+
                " AND CIBLE = \"" + typeCible +  "\""+
                " GROUP BY DIAMETRE", null);
    }

    /**
     * Same as getdiametre, one level deeper: the distinct distances for a shooter, target type and
     * diameter, with the diameter bound as an argument.
     */
    public static Cursor getdistance(long idTireur, int typeCible, String diametre) {

        return bdd.rawQuery("SELECT rowid _id,DISTANCE FROM SEANCE " +
                " WHERE _IDT = \"" + idTireur +  "\" "+
                " AND CIBLE = \"" + typeCible +  "\" "+
                " AND DIAMETRE = ?"+
                " GROUP BY DISTANCE", new String[]{String.valueOf(diametre)});
    }

    /**
     * True when no reunion has been stored yet.
     */
    public static boolean isVide() {
        final Cursor  c =bdd.query("REUNION", new String[] {"DATE"}, null, null, null, null, null);
        final boolean vide = (c==null)||(c.getCount()==0);
        if (c != null) c.close();
        return vide;


    }
    /**
     * Dates are millisecond timestamps, so the first row of the descending order is the newest
     * reunion. Returns null when there is none or restore cannot rebuild it.
     */
    public static Reunion restoreLastSeance() {
        Reunion ret = null ;
        final  Cursor c = bdd.rawQuery("SELECT DATE" +
                " FROM REUNION" +
                " ORDER BY DATE DESC ;", null);


        if ((c != null)&&(c.getCount()>0)) {
            c.moveToFirst();
            ret = restore(c.getLong(c.getColumnIndex("DATE")));
        }
        if (c != null) c.close();

        return ret ;

    }

    /**
     * The attached file's tables must have these columns. Its shooters come along, and every
     * copied id is moved above this database's largest, so no row collides and each keeps its
     * links. The copy is one transaction: a failure (a date already here) copies nothing and is
     * thrown. The file is detached in every case.
     */
    public void Merge(File database) {
        // SQLite does not allow ATTACH inside a transaction, so the file is attached before the
        // transaction starts.
        bdd.execSQL("attach database ? as Merge", new Object[]{database.getPath()});
        bdd.beginTransaction();
        try {
            // Each offset is the current largest id, or 0 for an empty table. Example: main VOLEE
            // max _ID 40 makes merged volee 1 become 41, and its arrows' VOLEE becomes 41 too.
            final Object[] tireur = {DatabaseUtils.longForQuery(bdd, "SELECT IFNULL(MAX(_IDT), 0) FROM main.BTIREUR", null)};
            final Object[] seance = {DatabaseUtils.longForQuery(bdd, "SELECT IFNULL(MAX(_ID), 0) FROM main.SEANCE", null)};
            final Object[] volee = {DatabaseUtils.longForQuery(bdd, "SELECT IFNULL(MAX(_ID), 0) FROM main.VOLEE", null)};
            bdd.execSQL("insert into FLECHE (VOLEE, DISTANCE, X, Y, PTS, SCORE) select VOLEE + ?, DISTANCE, X, Y, PTS, SCORE from Merge.FLECHE", volee);
            // A volee's SEANCE is shifted by the seance offset, matching the shift of SEANCE._ID
            // below, so the link still holds.
            bdd.execSQL("insert into VOLEE (_ID, SEANCE, DISTANCE, DIAMETRE, PTS, REMARQUE, CIBLE) select _ID + ?, SEANCE + ?, DISTANCE, DIAMETRE, PTS, REMARQUE, CIBLE from Merge.VOLEE", new Object[]{volee[0], seance[0]});
            bdd.execSQL("insert into SEANCE (_ID, DATE, _IDT, CIBLE, DIAMETRE, DISTANCE, PTS, MAX) select _ID + ?, DATE, _IDT + ?, CIBLE, DIAMETRE, DISTANCE, PTS, MAX from Merge.SEANCE", new Object[]{seance[0], tireur[0]});
            bdd.execSQL("insert into BTIREUR (_IDT, TIREUR, ARC, NOMARC) select _IDT + ?, TIREUR, ARC, NOMARC from Merge.BTIREUR", tireur);
            // Reunions keep their DATE key unchanged, and seances keep their DATE, so the links by
            // date need no shift.
            bdd.execSQL("insert into REUNION select * from Merge.REUNION");
            bdd.setTransactionSuccessful();
        } finally {
            bdd.endTransaction();
            bdd.execSQL("detach database Merge");
        }

    }

    /**
     * Inserts the shooter, then reads the new id back through the name, bow type and bow name
     * lookup. It then adds six CARAC rows, one per distance label, all with empty values.
     */
    public static long addTireur (String nom, int arc, String nomArc) {         // Création d'un ContentValues (fonctionne comme une HashMap)

        ContentValues values = new ContentValues();
        values.put("ARC", arc);
        values.put("NOMARC", nomArc);
        values.put("TIREUR", nom);
        bdd.insert("BTIREUR", null, values);
        long idTireur = idTireur(nom, arc, nomArc) ;


        addCarac(idTireur, "DIS 10 m", "");
        addCarac(idTireur, "DIS 15 m", "");
        addCarac(idTireur, "DIS 18 m","");
        addCarac(idTireur, "DIS 20 m","");
        addCarac(idTireur, "DIS 30 m","");
        addCarac(idTireur, "DIS 50 m","");
        return idTireur ;
    }


    /**
     * With viseur, only keys starting with DIS are returned, sorted by key; otherwise all of the
     * shooter's keys, unsorted.
     */
    public static Cursor getCarac(final long idTireur, final boolean viseur) {
        final Cursor c;
        if (viseur){
            c = bdd.query("CARAC", new String[] {"CAR" , "VAL"}, "_IDT = ? AND CAR LIKE \"DIS%\" " , new String[] {String.valueOf(idTireur)}, null, null, "CAR");
        }
        else {
            c = bdd.query("CARAC", new String[] {"CAR" , "VAL"}, "_IDT = ? " , new String[] {String.valueOf(idTireur)}, null, null, null);
        }

        return c;
    }

    /**
     * A null value deletes the shooter's row for that key. Any other value inserts or replaces it.
     * The subquery reuses the _ID of the existing row for the same shooter and key, so the replace
     * lands on that row.
     */
    public static void  addCarac( long idTireur, String carac, String valeur) {
        if (valeur == null) {
            bdd.execSQL("DELETE FROM CARAC WHERE _IDT=" + idTireur + " AND CAR= ? ;", new Object[]{carac} );
        }
        else {
                bdd.execSQL("INSERT OR REPLACE INTO CARAC" +
                    " ( _ID,_IDT,CAR,VAL) " +
                    " VALUES (  (" +
                    "SELECT _ID" +
                    " FROM CARAC" +
                    " WHERE _IDT=" + idTireur +
                    " AND CAR=?), " + idTireur+ ",?, ? );", new Object[]{carac, carac, valeur});
            }
    }
    /**
     * Saves the whole tree in one transaction and returns the new REUNION rowid, or -1 when
     * anything throws and the save rolls back.
     */
    public static long enregistre(Reunion reunion) {
        long dateID ;
        bdd.beginTransaction();
        try {
            // The reunion gets its date once, when it is first saved.
            // Clearing the date first lets a re-save replace earlier rows instead of adding to
            // them. deleteReunion joins this transaction, so a failure inside it rolls back the
            // whole save.
            if (!reunion.isDate()) reunion.setDate(System.currentTimeMillis());
            deleteReunion(reunion.getDateMillis());
            final ContentValues valuesR = new ContentValues();
            valuesR.put("DATE", reunion.getDateMillis());
            valuesR.put("REMARQUE" , reunion.getFileName());
            // Penalty, grouping, kill and wound come from static Reunion getters, not from this
            // reunion instance.
            valuesR.put("PENAL" ,   Reunion.getPenality());
            valuesR.put("REGROUP" ,   Reunion.getRegroupement());
            valuesR.put("KILL" ,   Reunion.getKillScore());
            valuesR.put("WOUND" ,   Reunion.getWoundScore());

            dateID =   bdd.insert("REUNION", null, valuesR);

            // Each seance row gets DATE and _IDT. Its volees point at the seance's new rowid, and
            // its arrows at the volee's new rowid, so the rows must be inserted in this order.
            for (Seance seance : reunion) {
                long tireurID = seance.getIdTireur() ;

                // A negative id marks a shooter not yet stored. The new BTIREUR rowid is then used
                // for this seance, which keeps it, so a later save finds the shooter stored.
                if ( tireurID<0) {
                    ContentValues values = new ContentValues();
                    values.put("TIREUR", seance.getNomTireur());
                    values.put("NOMARC", seance.getNomArc());
                    values.put("ARC", seance.getTypeArc());
                    tireurID = bdd.insert("BTIREUR", null, values);
                    seance.setNomTireur(tireurID, seance.getNomTireur(), seance.getTypeArc(), seance.getNomArc());
                }

                final ContentValues values = new ContentValues();
                values.put("DATE", reunion.getDateMillis());
                values.put("_IDT", tireurID);
                values.put("CIBLE", seance.getTypeCible());
                values.put("DISTANCE", seance.getDistance());
                values.put("DIAMETRE", seance.getDiametre());
                values.put("PTS", seance.getScore());
                values.put("MAX", seance.getMaxScore());

                final long seanceID =   bdd.insert("SEANCE", null, values);

                for (Volee v : seance) {
                    final ContentValues valuesV = new ContentValues();
                    valuesV.put("SEANCE" , seanceID);
                    valuesV.put("CIBLE" , v.getTypeCibleAvecCode3D() );
                    valuesV.put("DISTANCE" , v.getDistance() );
                    valuesV.put("DIAMETRE" , v.getDiametre() );
                    valuesV.put("REMARQUE" , v.getComment());
                    // The compound flag of the seance is passed into each volee's and arrow's
                    // point calculation.
                    valuesV.put("PTS" , v.getPoint(seance.isCompound()));

                    final long vID = bdd.insert("VOLEE", null, valuesV);

                    // The index restarts at 0 for each volee and counts arrows in iteration order.
                    int iFleche = 0 ; //pour calculer le nombre de point/fleche
                    for (Fleche f : v) {
                        final ContentValues valuesF = new ContentValues();
                        valuesF.put("VOLEE" , vID);
                        valuesF.put("DISTANCE" , f.getDistance() );
                        valuesF.put("X" , f.x  );
                        valuesF.put("Y" , f.y  );
                        valuesF.put("SCORE" , f.getScore() );
                        valuesF.put("PTS" , f.getPoint(seance.isCompound(), iFleche ));
                        iFleche++ ;

                        bdd.insert("FLECHE", null, valuesF);

                    }
                }
            }
            bdd.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.e("Sauvegarde erreur",e.toString());
            dateID = -1 ;
        }
        finally {
            bdd.endTransaction();
        }

        return  dateID ;


    }


        /**
         * An empty name deletes the shooter. Its arrows, volees and seances go first, then
         * reunions left with no seances, then the BTIREUR row, all in one transaction that rolls
         * back and logs on error. Any other name updates the shooter's name, bow type and bow name
         * in place.
         */
        public static void updateTireur(long idTireur, String nom, int arc, String nomArc) {
        if (nom.equals("")){
            bdd.beginTransaction();
            try {

                Log.v(TAG, "del tireur " + idTireur);
                bdd.execSQL("DELETE FROM FLECHE WHERE VOLEE" +
                        " IN (SELECT V._ID FROM VOLEE V INNER JOIN SEANCE S ON S._ID= v.SEANCE WHERE S._IDT = ? )",
                        new String[]{String.valueOf(idTireur)});
                bdd.execSQL("DELETE FROM VOLEE WHERE SEANCE" +
                        " IN (SELECT S._ID FROM SEANCE S WHERE S._IDT = ? )",
                        new String[]{String.valueOf(idTireur)});
                bdd.delete("SEANCE", "_IDT =? ", new String[]{String.valueOf(idTireur)});
                // Counts the seances left per reunion after the shooter's seances are gone. A
                // count of 0 marks a reunion that held only this shooter, and that reunion is
                // deleted.
                final  Cursor cr = bdd.rawQuery("SELECT DATE, "+
                                "( SELECT COUNT(*)  "+
                                "FROM SEANCE S "+
                                "WHERE R.DATE==S.DATE ) "+
                                "AS NBR" +
                                " FROM REUNION R;", null);

                if ((cr != null)&&( cr.getCount() != 0)){
                    cr.moveToFirst();
                    while (!cr.isAfterLast()) {
                        if (cr.getInt(cr.getColumnIndex("NBR"))==0){

                            Log.v(TAG, "del reunion "+cr.getLong(cr.getColumnIndex("DATE")));

                            bdd.delete("REUNION", "DATE =? ", new String[]{String.valueOf(cr.getLong(cr.getColumnIndex("DATE")))});
                        }
                        cr.moveToNext();
                    }
                }
                if (cr != null) cr.close();
                bdd.delete("BTIREUR", "_IDT =? ", new String[]{String.valueOf(idTireur)});
                bdd.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("Error in transaction", e.toString());
            } finally {
                bdd.endTransaction();

            }
        }
        else {
            final ContentValues values = new ContentValues();
            values.put("ARC", arc);
            values.put("TIREUR", nom);
            values.put("NOMARC", nomArc);
            Log.v(TAG, "update" + idTireur+"/"+nom );

            bdd.update("BTIREUR", values, "_IDT = ?", new String[]{String.valueOf(idTireur)});
        }
    }
}
