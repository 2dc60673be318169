/*
 * Opens and versions the app's SQLite database, scorearc.db at schema version 6, through one
 * shared helper. onCreate builds six tables: meetings keyed by date, sessions that point to an
 * archer row in BTIREUR by _IDT, per-archer characteristics, volleys pointing to a session, and
 * arrows pointing to a volley. onUpgrade migrates older files: below version 4 all data is dropped
 * and rebuilt, while versions 4 and 5 are rewritten table by table so existing rows and their _ID
 * values survive. The column constants name the same columns that the SQL strings spell out
 * literally.
 */
package champ.arc.fleche;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyBD extends SQLiteOpenHelper {
    public static final String TAB_REUNION = "REUNION";
    public static final String COL_DATE = "DATE";
    public static final String COL_GROUP = "REGROUP";
    public static final String COL_KILL = "KILL";
    public static final String COL_WOUND = "WOUND";
    public static final String COL_PENALITY = "PENAL";
    public static final String COL_RQ = "REMARQUE";
    public static final String TAB_SEANCE = "SEANCE";
    public static final String COL_ID = "_ID";
    public static final String COL_DIST = "DISTANCE";
    public static final String COL_VOLEE = "VOLEE";
    public static final String COL_DIAM = "DIAMETRE";
    public static final String COL_POINTS = "PTS";
    public static final String COL_SEANCE = "SEANCE";
    public static final String COL_X = "X";
    public static final String COL_Y = "Y";
    public static final String COL_SCORE = "SCORE";
    public static final String COL_CIBLE = "CIBLE";
    public static final String COL_TIREUR = "TIREUR";
    public static final String COL_MAX_POINTS = "MAX";
    public static final String TAB_VOLEE = "VOLEE";
    public static final String TAB_FLECHE = "FLECHE";
    public static final String COL_ID_TIREUR = "_IDT";
    public static final String COL_ARC = "ARC";
    public static final String COL_NARC = "NOMARC";
    public static final String TAB_TIREUR = "BTIREUR";
    public static final String TAB_CARAC = "CARAC";
    public static final String COL_CARAC = "CAR";
    public static final String COL_VAL = "VAL";

    private static final String NOM_SGBD = "scorearc.db";
    private static final int VERSION_SGBD = 6;
    private static MyBD sInstance;

    /**
     * Synchronized so concurrent first calls build a single helper; it keeps the application
     * context, not the caller's, so an activity passed in is not held for the life of the process.
     */
    public static synchronized MyBD getInstance(Context context) {
        if (sInstance == null) sInstance = new MyBD(context.getApplicationContext());
        return sInstance;
    }

    private MyBD(Context context) {
        super(context, NOM_SGBD, null, VERSION_SGBD);
    }

    @Override
    public void onCreate(SQLiteDatabase base) {
        base.execSQL("CREATE TABLE REUNION (DATE INTEGER PRIMARY KEY ,REGROUP INTEGER, KILL INTEGER, WOUND INTEGER, PENAL INTEGER, REMARQUE TEXT);");
        base.execSQL("CREATE TABLE SEANCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,DATE INTEGER, _IDT INTEGER, CIBLE INTEGER, DIAMETRE INTEGER, DISTANCE INTEGER, PTS INTEGER, MAX INTEGER);");
        base.execSQL("CREATE TABLE BTIREUR (_IDT INTEGER PRIMARY KEY AUTOINCREMENT ,TIREUR TEXT, ARC INTEGER, NOMARC TEXT );");
        // SQLite gives the declared type TEXTE text affinity because the name contains TEXT.
        base.execSQL("CREATE TABLE CARAC (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,_IDT INTEGER, CAR INTEGER, VAL TEXTE);");
        base.execSQL("CREATE TABLE VOLEE (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,SEANCE INTEGER, DISTANCE INTEGER, DIAMETRE INTEGER, PTS INTEGER, REMARQUE TEXT,CIBLE INTEGER);");
        base.execSQL("CREATE TABLE FLECHE (_ID INTEGER PRIMARY KEY AUTOINCREMENT,VOLEE INTEGER, DISTANCE INTEGER, X INTEGER, Y INTEGER, PTS INTEGER, SCORE INTEGER);");
        Log.v("mySGBD", "TABLE CREES");
    }

    @Override
    public void onUpgrade(SQLiteDatabase base, int oldVersion, int newVersion) {
        // Versions 1 to 3 keep no data, and the blocks below are then skipped because oldVersion
        // is neither 4 nor 5.
        if (oldVersion < 4) {
            base.execSQL("DROP TABLE REUNION ;");
            base.execSQL("DROP TABLE SEANCE ;");
            base.execSQL("DROP TABLE VOLEE ;");
            base.execSQL("DROP TABLE FLECHE ;");
            onCreate(base);
        }
        // A version-4 database runs both blocks below: its SEANCE is that of version 5.
        if (oldVersion == 4) {
            // The table is renamed, recreated with the current column list and refilled keeping
            // each _ID, so FLECHE.VOLEE values still point to the right volley; REMARQUE is set to
            // NULL, and then the copy is dropped.
            base.execSQL("ALTER TABLE VOLEE RENAME TO BACK;");
            base.execSQL("CREATE TABLE VOLEE (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,SEANCE INTEGER, DISTANCE INTEGER, DIAMETRE INTEGER, PTS INTEGER, REMARQUE TEXT,CIBLE INTEGER);");
            base.execSQL("INSERT INTO VOLEE (_ID,SEANCE,DISTANCE,DIAMETRE,PTS,CIBLE,REMARQUE)SELECT _ID,SEANCE,DISTANCE,DIAMETRE,PTS,CIBLE,NULL FROM BACK ;");
            base.execSQL("DROP TABLE BACK;");
        }
        if (oldVersion == 4 || oldVersion == 5) {
            Log.v("BASE","Ajoute");
            base.execSQL("ALTER TABLE SEANCE RENAME TO BACK;");
            base.execSQL("CREATE TABLE SEANCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,DATE INTEGER, _IDT INTEGER, CIBLE INTEGER, DIAMETRE INTEGER, DISTANCE INTEGER, PTS INTEGER, MAX INTEGER);");
            base.execSQL("CREATE TABLE CARAC (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,_IDT INTEGER, CAR INTEGER, VAL TEXTE);");
            base.execSQL("CREATE TABLE BTIREUR (_IDT INTEGER PRIMARY KEY AUTOINCREMENT ,TIREUR TEXT, ARC INTEGER, NOMARC TEXT );");
            // The old SEANCE rows held the archer name and bow inline; each distinct TIREUR, ARC
            // pair becomes one BTIREUR row with a new _IDT.
            base.execSQL("INSERT INTO BTIREUR (TIREUR,ARC) SELECT TIREUR,ARC FROM BACK GROUP BY TIREUR,ARC;");
            // Each old session is matched back to its archer row by name and bow to take the new
            // _IDT; a row whose TIREUR or ARC is NULL matches nothing under the inner join and is
            // not copied.
            base.execSQL("INSERT INTO SEANCE (_ID,DATE,_IDT,CIBLE,DIAMETRE,DISTANCE,PTS,MAX) SELECT _ID,DATE,T._IDT,CIBLE,DIAMETRE,DISTANCE,PTS,MAX FROM BACK B INNER JOIN BTIREUR T ON  B.TIREUR=T.TIREUR WHERE +  B.ARC=T.ARC ;");
            base.execSQL("DROP TABLE BACK;");
        }
    }
}
