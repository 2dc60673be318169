/*
 * Runs the main scoring screen. It opens the Base store and restores a Reunion in this order:
 * first the id saved under "save", then the last session, then a new one built from preferences.
 * It shows the current shooter's ends in a pager, with a side drawer listing the shooters. Most
 * state is static (reunionTir, prefs, the pager, the two buttons, mode, sauvegardeOk), so other
 * classes can call setAffichage, setEntete and verrouille. The main button switches to edit mode,
 * and verrouille ends it, writing the reunion to Base when sauvegardeOk is false. onResume
 * reapplies changed scoring preferences, and menu items pass the session to other activities
 * through intent extras.
 */
package champ.arc.score;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import champ.arc.fleche.Base;
import champ.arc.fleche.Fleche;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * ACTIVITE PRINCIPALE DES SCORES
 *
 * Cette activité gère tout ce qui est tir
 *
 */
public class MainActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        AlertNewTireur.NewJoueurDialogListener {

    // Constantes bouton

    /** type d'arc */
    public static final int RECURVE = 0;
    /**
     * No bow type uses the value 2; nomArc maps RECURVE, COMPOUND and BAREBOW to their labels and
     * every other value, AUTRE included, to the "other bow" label.
     */
    public static final int COMPOUND = 1;
    public static final int BAREBOW = 3;
    public static final int AUTRE = 4;

    /** Mode verrouillé */
    public static final int VERROU = 1;

    /** Mode modification */
    public static final int MODIF = 2;

    // Quelques valeurs par défaut
    /** Version utilisé (demo par défaut) */
    public static boolean VERSION_DEMO = true;

    /** Mode d'ouverture de la fiche */
    public static int mode = VERROU;

    /** code pour une éventuel boite de dialogue */
    public static final int CHOIX_FICHIER = 1;

    /**
     * CHOIX_FICHIER is the request code that choixSauvegarde sends and onActivityResult matches.
     */
    public static final int CHOIX_JOUEUR = 2;
    public static final int CHOIX_RESET = 3;
    /**
     * True when the current state of reunionTir has already been written to Base. onResume clears
     * it; verrouille and onPause write the reunion and set it again, so the session is written at
     * most once between edits.
     */
    public static boolean sauvegardeOk;

    /** Page de score */
    private static CustomViewPager mViewPager;
    /**
     * Adapter of the end pages; setAffichage and setEntete look up the fragment it registered for
     * the pager's current position and refresh it.
     */
    public static ViewVoleeAdapter mVoleeAdapter;

    /** Les réglages */
    public static SharedPreferences prefs;

    /** instance en cours pour la sauvegarde et le chargement */
    public static Reunion reunionTir;

    /** permet de fermer et d'ouvir un menu slide */
    public static ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static so that the static verrouille can unlock the drawer again after onClick has locked it
     * closed.
     */
    private static DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * These views and adapters are set in onCreate; the static refresh and lock methods below use
     * them without checking, so they must not be called before onCreate.
     */
    public static ActionBar actionBar;
    public static TireurAdapter listeTireur;
    private static FloatingActionButton fab;
    private static FloatingActionButton fabOK;

    private ActionBar.Tab tab_precedent;
    private ActionBar.Tab tab_suivant;
    private ActionBar.Tab tab_actuel;

    /**
     * Application context kept for the static nouvelleReunion and getListeDistance, which need
     * strings and arrays but receive no context.
     */
    private static Context ctx;

    /** constance de déclenchement du retour de l'intent Chrono tir */
    private static final int REQUEST_CODE = 10;
    // Debug tag
    private static final String TAG = "MainActivity";


    /**
     * Initialisation et construction du logiciel
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order matters: preferences first, then the Base store, then the reunion to show,
        // and only then the pager and drawer, which read reunionTir.
        super.onCreate(savedInstanceState);
        // contexte d'application utilisé par getListeDistance
        ctx = getApplication();
        // A window feature must be requested before setContentView, hence this step comes first.
        if (Build.VERSION.SDK_INT < 11) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.main);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabOK = (FloatingActionButton) findViewById(R.id.fab_ok);
        fab.setOnClickListener(this);
        fabOK.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored kill score of 0 is treated as unset, so the kill and wound scores are reset to
        // 20 and 15, the same defaults used everywhere else in this class.
        if (Integer.valueOf(prefs.getString("pref_tue", "20")) == 0) {
            // Si les préfs sont à 0 (premier lancement)
            // Alors on préréglet les préférence à 20 et 15 points
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.putString("pref_tue", "20");
            editor.putString("pref_blesse", "15");
            editor.commit();
        }

        // Données,
        new Base(this);
        // The Base object built on the previous line is not kept. Everything after uses Base
        // through static calls, starting with ouvrir, so the construction with this context must
        // come first.
        Base.ouvrir();

        // chargement de la dernière cession en mémoire
        // si elle n'est pas disponible on prend la dernière séance
        long id = prefs.getLong("save", -1);
        // -1 means no reunion id was ever stored. Any failure while restoring leaves reunionTir
        // null so the fallback below runs.
        if (id != -1) {
            try {
                reunionTir = Base.restore(id);
                reunionTir.setPremierJoueur();
            } catch (Exception e) {
                reunionTir = null;
            }
        }
        Log.v(TAG, "Load last instance" + reunionTir);
        // Falls back to the last stored session when nothing was restored or the restored reunion
        // holds no arrows.
        if (reunionTir == null || reunionTir.getSeance().getNombreFleche() == 0) {
            try {
                reunionTir = Base.restoreLastSeance();
            } catch (Exception e) {
                reunionTir = null;
            }
            Log.v(TAG, "Load last séance");
            // Copies the restored reunion's grouping, penalty, kill and wound values and its file
            // name into preferences. onResume compares these with Reunion's static values, so
            // syncing them here stops it from recalculating scores needlessly.
            if (reunionTir != null) {
                // restitue les préférences
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                editor.putString("prefVolee", String.valueOf(Reunion.getRegroupement()));
                editor.putString("pref_downgrade", String.valueOf(Reunion.getPenality()));
                editor.putString("pref_tue", String.valueOf(Reunion.getKillScore()));
                editor.putString("pref_blesse", String.valueOf(Reunion.getWoundScore()));
                editor.putString("pref_rq", reunionTir.getFileName());
                reunionTir.setPremierJoueur();
                editor.commit();
            }
        }

        // Last resort: a new reunion for the default shooter, built from the current preferences.
        if (reunionTir == null) {
            // s'il n'y a rien en mémoire (première utilisation par ex)
            // on crée une nouvelle séance avec les préférences
            Log.v(TAG, "Load new");
            reunionTir = nouvelleReunion();
            sauvegardeOk = true;
        }
        Log.v(TAG, "réunion tir :" + reunionTir.getFileName());

        // liste de cible à plusieurs volées
        mVoleeAdapter = new ViewVoleeAdapter(getSupportFragmentManager());
        mViewPager = (CustomViewPager) findViewById(R.id.voleePager);
        // The pager is told which child view id holds the target.
        mViewPager.setChildId(R.id.cibleprincipale);

        mViewPager.setAdapter(mVoleeAdapter);
        // Keeps up to three pages on each side of the current one alive, so fragments near the
        // current end stay registered in the adapter.
        mViewPager.setOffscreenPageLimit(3);

        actionBar = getSupportActionBar();
        listeTireur = new TireurAdapter(this, null, getString(R.string.joueur_plus), true);

        // Déclaration du menu coulissant :
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(listeTireur);
        mDrawerList.setOnItemClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The page whose position equals the number of ends lies one past the last end,
                // and the button shows "add" there. Example: with 4 ends at positions 0 to 3,
                // position 4 gets the add icon and the others get the edit icon.
                if (position == reunionTir.getSeance().getNombreVolee()) {
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_48dp));
                } else {
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_48dp));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The page the user lands on becomes the session's current end before the score
                // and header are redrawn.
                Log.v(TAG, "position " + position);
                reunionTir.getSeance().setVoleeEnCours(position);
                setAffichage();
                setEntete();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state ends edit mode, and verrouille saves the session if
                // it is not yet saved.
                verrouille();
            }
        });

        // Menu coulissant
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.string.liste_tireur_open, /* "open drawer" description */
                R.string.liste_tireur_close /* "close drawer" description */
        ) {
            // Makes onDrawerSlide do its work only once per opening; onDrawerClosed resets it.
            public boolean update = false;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                if (!update) {

                    // On the first slide the shooter list is refreshed, an ongoing edit is closed
                    // (fabOK is enabled only in edit mode), and the main button is hidden while
                    // the drawer is showing.
                    listeTireur.notifyDataSetChanged();
                    if (fabOK.isEnabled()) {
                        verrouille();
                    }
                    fab.setVisibility(View.INVISIBLE);
                    update = true;
                }

            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                actionBar.setTitle(R.string.changeTireur);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Restores the reunion's file name as the title and shows the button again once
                // the drawer is closed.
                actionBar.setTitle(reunionTir.getFileName());
                invalidateOptionsMenu();
                update = false;
                fab.setVisibility(View.VISIBLE);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        Bundle objetbunble = getIntent().getExtras();
        // Demo mode is the negation of the "eerf" boolean extra and is on when the extra is
        // absent. Example: an intent carrying eerf=true gives VERSION_DEMO false.
        if (objetbunble != null && objetbunble.containsKey("eerf")) {
            VERSION_DEMO = !getIntent().getBooleanExtra("eerf", false);
        } else {
            VERSION_DEMO = true;
        }
        // The home button acts as the drawer toggle, and onOptionsItemSelected passes it to
        // mDrawerToggle first.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(reunionTir.getFileName());

    }

    /**
     * Fonction de synchronisation avec le menu de droite
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the drawer indicator after the activity state has been restored.
        super.onPostCreate(savedInstanceState);
        // Synchronisation l'état du déclancheur
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lets the drawer toggle adapt to orientation and other configuration changes.
        super.onConfigurationChanged(newConfig);
        // Passer des modifications d'orientation
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Writes the reunion to Base when leaving the screen, but only if it has not been saved since
     * the last resume and holds at least one arrow. The returned id is stored under "save" so
     * onCreate reopens this reunion next time.
     */
    @Override
    protected void onPause() {
        // On vérifie que l'on à pas encore sauvegarder au moins une flèche

        if (sauvegardeOk == false && reunionTir.getSeance().getNombreFleche() > 0) {
            long id = Base.enregistre(reunionTir);
            sauvegardeOk = true;
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.putLong("save", id);
            editor.commit();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the store opened in onCreate before the activity is torn down.
        Base.fermer();
        super.onDestroy();
    }

    /**
     * Brings the screen up to date after preference changes or a return from another activity.
     */
    @Override
    protected void onResume() {

        // reset des préférences si elles ont changé
        reunionTir.setFileName(prefs.getString("pref_rq", ""));
        // If any of grouping, penalty, kill or wound score in preferences differs from Reunion's
        // current static value, all four are reapplied and every score is recalculated. The
        // defaults here must stay equal to those in nouvelleReunion. Example: prefVolee "3" while
        // getRegroupement() returns 0 triggers recalculScore.
        if (Reunion.getRegroupement() != Integer.valueOf(prefs.getString(
                "prefVolee", "0"))
                || Reunion.getKillScore() != Integer
                .valueOf(prefs.getString("pref_tue", "20"))
                || Reunion.getWoundScore() != Integer
                .valueOf(prefs.getString("pref_blesse", "15"))
                || Reunion.getPenality() != Integer.valueOf(prefs.getString(
                "pref_downgrade", "0"))) {
            reunionTir.setRegroupement(Integer.valueOf(prefs.getString(
                    "prefVolee", "0")));
            reunionTir.setPenality(Integer.valueOf(prefs.getString(
                    "pref_downgrade", "0")));
            reunionTir.setKillWound(
                    Integer
                            .valueOf(prefs.getString("pref_tue",
                                    "20")),
                    Integer.valueOf(prefs.getString("pref_blesse", "15")));
            reunionTir.recalculScore();
        }

        actionBar.setTitle(reunionTir.getFileName());
        // Cleared on purpose so the verrouille call below writes the reunion to Base and stores
        // its id.
        sauvegardeOk = false;

        if (Base.isVide()) {
            // La base est vide : on y transfère les anciennes données.
            // (avant verrouille(), qui y enregistre la séance)
            TransfertOldData transfert = new TransfertOldData();
            transfert.execute();
        }

        // Leaves edit mode on every resume, saves the reunion, then redraws the scores and the
        // header for the current shooter.
        verrouille();
        // passage des multijoueurs
        setAffichage();
        setEntete();

        actionBar.setTitle(reunionTir.getFileName());

        // Moves the pager back to the session's current end, skipping negative indexes.
        if (reunionTir != null && reunionTir.getSeance() != null && reunionTir.getSeance().getNumeroEnCours() >= 0) {
            mViewPager.setCurrentItem(reunionTir.getSeance().getNumeroEnCours());
        }

        super.onResume();
    }

    /**
     * Nouvelle réunion du tireur par défaut, avec les préférences
     */
    public static Reunion nouvelleReunion() {
        // Arguments in order: English target, file name from "pref_rq", id -1, default shooter
        // name, empty bow name, RECURVE, then grouping, penalty, kill and wound scores parsed from
        // preferences with defaults 0, 0, 20 and 15.
        return new Reunion(CibleView.CIBLE_ANGLAISE, prefs.getString("pref_rq", ""), -1,
                    ctx.getString(R.string.joueur_0), "", RECURVE, Integer.valueOf(prefs
                    .getString("prefVolee", "0")), Integer
                    .valueOf(prefs.getString("pref_downgrade", "0")),
                    Integer.valueOf(prefs.getString("pref_tue",
                            "20")), Integer.valueOf(prefs.getString(
                    "pref_blesse", "15")));
    }

    /**
     * Tells the pager the number or content of its pages changed, without touching the current
     * fragment.
     */
    public static void setPager() {
        mVoleeAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the pager, then the spinners of the fragment at the current position. That
     * fragment update is skipped when the adapter has none registered there.
     */
    public static void setEntete() {

        mViewPager.getAdapter().notifyDataSetChanged();

        if (mVoleeAdapter.getRegisteredFragment(mViewPager.getCurrentItem()) != null) {
            ((VoleeFragment) mVoleeAdapter.getRegisteredFragment(mViewPager.getCurrentItem())).setSpinners();
        }

    }

    /**
     * Réaffichage des scores
     */

    public static void setAffichage() {

        // Same pattern as setEntete, but redraws the score display of the current end's fragment.
        mViewPager.getAdapter().notifyDataSetChanged();
        if (mVoleeAdapter.getRegisteredFragment(mViewPager.getCurrentItem()) != null) {
            ((VoleeFragment) mVoleeAdapter.getRegisteredFragment(mViewPager.getCurrentItem())).setAffichageScore();
        }
    }

    /**
     * Menu
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called again after each invalidateOptionsMenu, so the drawer state and the arrow count are
     * read fresh each time.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Si le menux de droit est ouvert je n'affiche pas les chronos
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.menuChrono).setVisible(!drawerOpen);
        // The timer item is enabled only when the external timer activity can be resolved on this
        // device.
        menu.findItem(R.id.menuChrono).setEnabled(isIntentAvailable(this));

        Log.v(TAG, "chrono" + isIntentAvailable(this));

        // Three cases: no arrows disables group analysis, sending and ZdR analysis; image targets
        // or an open drawer also disable them; otherwise all three are enabled.
        if (reunionTir.getSeance().getNombreFleche() == 0) {
            menu.findItem(R.id.menuAnalyseGroupe).setEnabled(false);
            menu.findItem(R.id.menuEnvoi).setEnabled(false);
            menu.findItem(R.id.menuAnalyseZdR).setEnabled(false);
        } else if (reunionTir.getSeance().getTypeCible() == CibleView.IMAGE_3D || reunionTir.getSeance().getTypeCible() == CibleView.IMAGE_2D || drawerOpen) {
            // cibles 3D pas de stats pour l'instant
            menu.findItem(R.id.menuAnalyseZdR).setEnabled(false);
            menu.findItem(R.id.menuAnalyseGroupe).setEnabled(false);
            menu.findItem(R.id.menuEnvoi).setEnabled(false);
        } else {
            menu.findItem(R.id.menuAnalyseGroupe).setEnabled(true);
            menu.findItem(R.id.menuAnalyseZdR).setEnabled(true);
            menu.findItem(R.id.menuEnvoi).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Sélection d'un élément du menu
     * Menu :
     * Tir chronométré
     * Remise à zéro
     * Préférences
     * Information
     * Arc
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        // The drawer toggle handles the home button first; if it consumes it, no menu item below
        // is tested.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {

            // The item tests are separate ifs rather than an else chain. Only one id matches, and
            // the superclass is still called at the end and its result returned.
            if (item.getItemId() == R.id.menuChrono) {
                // Locks the screen and saves the session before handing control to the external
                // timer.
                verrouille();
                // lance le logiciel de chrono tir (si il est installé)

                Intent startFeux = new Intent();
                startFeux.putExtra("Launcher", "ScoreArc");

                // If the current end exists but has no arrows, the timer starts on it. Otherwise
                // the next end is chosen, and a new one is added when the current end is the last.
                // Example: with 5 ends and current index 4, 5 == 4+1 so an end is added; with
                // current index 2 the session moves to end 3. "Round" receives the resulting
                // index.
                if (reunionTir.getSeance().getVolee() != null && reunionTir.getSeance().getVolee().nombreFleche() == 0)

                {
                    // si je suis à l'initialisation retour sur la dernière volée
                    // initialisée afin d'ajouter des volées
                    startFeux.putExtra("Round", reunionTir.getSeance().getNumeroEnCours());
                } else {
                    // je change de volée en y ajoutant une si c'est nécessaire et je
                    // positionne un nouveau départ
                    if (reunionTir.getSeance().getNombreVolee() == reunionTir.getSeance().getNumeroEnCours() + 1) {
                        reunionTir.getSeance().addVolee();
                    } else {
                        reunionTir.getSeance().setVoleeEnCours(reunionTir.getSeance().getNumeroEnCours() + 1);
                    }
                    reunionTir.setPremierJoueur();
                    setAffichage();
                    startFeux.putExtra("Round", reunionTir.getSeance().getNumeroEnCours());
                }

                // Names the same component that isIntentAvailable checks; the menu item is
                // disabled when that check fails.
                startFeux.setClassName("champ.chronotir", "champ.chronotir.cast.ChronotirActivity");
                startActivity(startFeux);
            }

            if (item.getItemId() == R.id.menuRaZ) {
                verrouille();

                // The reset choice is made in a dialog fragment; nothing is reset here.
                DialogFragment newFragment = AlertReset.newInstance();
                newFragment.show(getFragmentManager(), "RESET");
            }

            if (item.getItemId() == R.id.menuPref) {
                Intent intent = new Intent(getBaseContext(), MesPreferences.class);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuInfo) {
                Intent intent = new Intent(this, Info.class);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuArc) {
                verrouille();
                Intent intent = new Intent(this, Arc.class);
                Bundle objetbunble = new Bundle();
                // The bow screen receives the serialized current session and the shooter id.
                objetbunble.putSerializable("seance", reunionTir.getSeance());
                objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                intent.putExtras(objetbunble);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuCharge) {

                // The picked file comes back through onActivityResult with request code
                // CHOIX_FICHIER.
                choixSauvegarde();
            }

            if (item.getItemId() == R.id.menuBest) {
                // meilleurs scores d'un joueur
                verrouille();
                Intent intent = new Intent(getBaseContext(), BestScore.class);
                Bundle objetbunble = new Bundle();
                objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                objetbunble.putInt("joueur", reunionTir.getNumeroJoueur());
                intent.putExtras(objetbunble);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuAnalyseGroupe) {// Analyse stat
                // groupe
                if (reunionTir.getSeance().getNombreFleche() > 0) {
                    verrouille();
                    Bundle objetbunble = new Bundle();
                    objetbunble.putSerializable("seance", reunionTir.getSeance());
                    objetbunble.putInt("joueur", reunionTir.getNumeroJoueur());
                    objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                    objetbunble.putInt("regroupement", Integer.valueOf(prefs.getString("prefVolee", "0")));
                    objetbunble.putCharSequenceArray("distances", getListeDistance());
                    Intent intent = new Intent(this, StatGroupe.class);
                    intent.putExtras(objetbunble);
                    startActivity(intent);
                }

            }

            if (item.getItemId() == R.id.menuAnalyseListe) {
                verrouille();
                Bundle objetbunble = new Bundle();
                objetbunble.putSerializable("seance", reunionTir.getSeance());
                // Besides the session, the list statistics get the compound flag, the distance
                // labels and the demo flag.
                objetbunble.putBoolean("compound", reunionTir.getSeance().isCompound());
                objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                objetbunble.putInt("joueur", reunionTir.getNumeroJoueur());
                objetbunble.putCharSequenceArray("distances", getListeDistance());
                objetbunble.putBoolean("demo", VERSION_DEMO);
                objetbunble.putInt("regroupement", Integer.valueOf(prefs.getString("prefVolee", "0")));
                Intent intent = new Intent(this, StatListe.class);
                intent.putExtras(objetbunble);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuAnalyseSeance) {
                verrouille();
                Bundle objetbunble = new Bundle();
                // Session statistics get no serialized session, only the shooter identity,
                // distances, grouping and demo flag.
                objetbunble.putInt("joueur", reunionTir.getNumeroJoueur());
                objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                objetbunble.putCharSequenceArray("distances", getListeDistance());
                objetbunble.putInt("regroupement", Integer.valueOf(prefs.getString("prefVolee", "0")));
                objetbunble.putBoolean("demo", VERSION_DEMO);
                Intent intent = new Intent(this, StatSeance.class);
                intent.putExtras(objetbunble);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuAnalyseZdR) { // ZdR
                // ZdR analysis needs at least one arrow, as the menu state already enforces.
                if (reunionTir.getSeance().getNombreFleche() > 0) {
                    verrouille();
                    Bundle objetbunble = new Bundle();
                    objetbunble.putSerializable("seance", reunionTir.getSeance());
                    objetbunble.putInt("joueur", reunionTir.getNumeroJoueur());
                    objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                    objetbunble.putBoolean("demo", VERSION_DEMO);
                    objetbunble.putInt("regroupement", Integer.valueOf(prefs.getString("prefVolee", "0")));
                    Intent intent = new Intent(this, StatZdR.class);
                    intent.putExtras(objetbunble);
                    startActivity(intent);
                }
            }

            if (item.getItemId() == R.id.menuAnalyseProgres) { // progres
                verrouille();
                Bundle objetbunble = new Bundle();
                // Progress analysis is keyed on target type, diameter, distance and bow type
                // rather than on the session object.
                objetbunble.putInt("cible", reunionTir.getSeance().getTypeCible());
                objetbunble.putString("diametre", reunionTir.getSeance().getDiametre());
                objetbunble.putLong("idJoueur", reunionTir.getSeance().getIdTireur());
                objetbunble.putString("distance", reunionTir.getSeance().getDistance());
                objetbunble.putInt("regroupement", Integer.valueOf(prefs.getString("prefVolee", "0")));
                objetbunble.putBoolean("compound", reunionTir.getSeance().isCompound());
                objetbunble.putBoolean("demo", VERSION_DEMO);
                Intent intent = new Intent(this, StatProgres.class);
                intent.putExtras(objetbunble);
                startActivity(intent);
            }

            if (item.getItemId() == R.id.menuEnvoi) { // Envoi par email
                // des stats sur les différentes séances
                if (reunionTir.getSeance().getNombreFleche() > 0) {
                    verrouille();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_sujet));
                    DateFormat date = DateFormat.getDateInstance(DateFormat.LONG);
                    DateFormat heure = DateFormat.getTimeInstance(DateFormat.SHORT);
                    String emailTexte = "\n" + date.format(reunionTir.getDate()) + " " + heure.format(reunionTir.getDate()) + "\n\r" + reunionTir.getFileName() + "\n\r";
                    // Construction du texte email
                    for (Seance s : reunionTir) {
                        if (s.getNombreFleche() > 0) {
                            emailTexte += "-----------------------------------------------------------------\n\r" + "\n\r";
                            emailTexte += StatListe.genereRapport(this, s, StatListe.PARTIEL, VERSION_DEMO, Reunion.getRegroupement(), Reunion.getPenality()) + "\n\r" + "\n\r";
                        }
                    }
                    emailTexte += getResources().getString(R.string.email_texte);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailTexte);
                    // Ajout de l'image de la cible (si c'est une simple séance et
                    // que cela n'est pas un 3D)
                    if (!reunionTir.isMultiJoueur() && reunionTir.getSeance().getTypeCible() != CibleView.IMAGE_3D && reunionTir.getSeance().getTypeCible() != CibleView.IMAGE_2D) {
                        String photo = makePhoto();
                        if (photo != null) emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + photo));
                    }
                    // Sent with REQUEST_CODE 10; onActivityResult handles only CHOIX_FICHIER, so
                    // the chooser's result is ignored.
                    startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.email_envoi)), REQUEST_CODE);
                }
            }



            // Reached for every item that the drawer toggle did not consume, whether or not a
            // branch above handled it.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Ouvre la sélection de fiche
     */

    private void choixSauvegarde() {
        Bundle objetbunble = new Bundle();

        // The "fichier" extra is the literal text "null", not a null reference.
        objetbunble.putString("fichier", "null");
        Intent intent = new Intent(this, FilesSelector.class);
        intent.putExtras(objetbunble);
        startActivityForResult(intent, CHOIX_FICHIER);

    }

    /**
     * Traiment du retour de la boite de dialogue de sélection de fiche
     *
     * @param requestCode valeur de retour
     * @param resultCode  resultat de l'alerte
     * @param data        information en retour
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the file picker's result is handled. Android delivers it before onResume runs
        // again, so the restored reunion is the one that onResume then syncs and locks.
        switch (requestCode) {
            case CHOIX_FICHIER:
                switch (resultCode) {
                    case RESULT_OK:
                        // The chosen reunion id comes in the "fichier" extra, with 0 when it is
                        // absent.
                        long idDate = data.getLongExtra("fichier", 0);

                        reunionTir = Base.restore(idDate);
                        // Must follow the restore: restituePreferences reads the new reunionTir
                        // and Reunion's static settings. It also writes them to preferences so the
                        // coming onResume finds no difference and does not recalculate.
                        restituePreferences(idDate);

                        reunionTir.setPremierJoueur();

                        listeTireur.notifyDataSetChanged();

                        // Leaves edit mode and redraws the header, then shows the reunion's name
                        // and rebuilds the menu for its arrow count.
                        verrouille();
                        setEntete();
                        actionBar.setTitle(reunionTir.getFileName());
                        invalidateOptionsMenu();
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Les préférences reprennent les valeurs de la réunion ouverte, enregistrée à idDate
     */
    public static void restituePreferences(long idDate) {
        // Requires reunionTir to be the reunion just opened. It stores its id under "save", so
        // onCreate reopens it, and copies its scoring settings and file name into preferences.
        SharedPreferences.Editor editor;
        // restitue les préférences

        editor = prefs.edit();
        editor.putLong("save", idDate);
        editor.putString("prefVolee", String
                .valueOf(Reunion.getRegroupement()));
        editor.putString("pref_downgrade", String
                .valueOf(Reunion.getPenality()));
        editor.putString("pref_tue", String
                .valueOf(Reunion.getKillScore()));
        editor.putString("pref_blesse", String
                .valueOf(Reunion.getWoundScore()));
        editor.putString("pref_rq", reunionTir.getFileName());
        editor.commit();
    }

    /**
     * One-time migration run from onResume when Base is empty. In the background it reads each
     * file of the old storage folder with load and records each result in Base, reporting progress
     * in a non-cancelable dialog.
     */
    private class TransfertOldData extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog pdia;

        /**
         * Shows the dialog on the UI thread before the work starts, with a 0 to 100 scale matching
         * the percentages sent by doInBackground.
         */
        @Override
        protected void onPreExecute() {
            pdia = new ProgressDialog(MainActivity.this);
            pdia.setMessage("Loading...");
            pdia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdia.setCancelable(false);
            pdia.setMax(100);
            pdia.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first published value is used, as a percentage of the files handled.
            pdia.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Folder of the old serialized files on external storage; listFiles gives null when it
            // is missing or unreadable, and the loop is then skipped.
            File path = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/champ.champ.arc.score/files/");
            File file;
            try {
                file = new File(path, "/");
            } catch (NullPointerException e) {
                // Fichier spécifié introuvable, on renvoi donc null
                return null;
            }
            File[] listing = file.listFiles();
            int i = 0;

            if (listing != null) {
                for (File x : listing) {
                    // Progress is sent before each file is handled, as integer percent. Example:
                    // with 4 files the dialog shows 0, 25, 50 and 75, so it never reaches 100
                    // before being dismissed.
                    publishProgress((int) ((i++ * 100) / listing.length));
                    // Cuts the folder path and the following separator off the full path, leaving
                    // the bare file name that load expects.
                    String fichier = x.toString().substring(
                            path.toString().length() + 1, x.toString().length());
                    Base.enregistre(load(fichier, false));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog only if it is still showing.
            if (pdia != null && pdia.isShowing()) {
                pdia.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Pour récupérer en anglais de nom de la distance ce n'est plus utile
     *
     * @param i la cible
     * @return le nom des distances
     */
    private String distance(int i) {
        // Récupère le nom de la distance dans les préférences (à partir de 1)
        // et non 0
        String result = null;

        // Maps a distance number from 1 to 12 to a label from preferences, with a string resource
        // as default; any other value returns null.
        switch (i) {
            case 1:
                result = prefs.getString("pref_dist_1", getString(R.string.distance_1));
                break;
            case 2:
                result = prefs.getString("pref_dist_2", getString(R.string.distance_2));
                break;
            case 3:
                result = prefs.getString("pref_dist_3", getString(R.string.distance_3));
                break;
            case 4:
                result = prefs.getString("pref_dist_4", getString(R.string.distance_4));
                break;
            case 5:
                result = prefs.getString("pref_dist_5", getString(R.string.distance_5));
                break;
            case 6:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_6));
                break;
            case 7:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_7));
                break;
            case 8:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_8));
                break;
            case 9:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_9));
                break;
            case 10:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_10));
                break;
            case 11:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_11));
                break;
            case 12:
                result = prefs.getString("pref_dist_6", getString(R.string.distance_12));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Fonction de photographie de la cible
     *
     * @return le nom du fichier stocké localement sur la carte SD, null s'il n'a pu être écrit
     */
    private String makePhoto() {

        // Draws every end of the current session whose target type matches the session's onto the
        // main target view, then captures that view. The capture uses the view's current width and
        // height, so the view must already be laid out.
        CibleView photo = (CibleView) findViewById(R.id.cibleprincipale);

        // Collector end: only ends with the same target type as the session are merged into it.
        Volee tout = new Volee(reunionTir.getSeance().getTypeCible(), null, null);
        for (Volee v : reunionTir.getSeance()) {
            if (tout.getTypeCible() == v.getTypeCible()) {
                tout.addVolee(v);
            }
        }

        photo.setType(reunionTir.getSeance().getTypeCible(), reunionTir.getSeance().isCompound());
        // Ajouter les flèches
        photo.dessineImpact(tout);

        // Permet de capturé la mise en page
        Bitmap bitmap;

        // An ARGB_8888 bitmap of the view's size receives the drawing through a Canvas.
        bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        photo.draw(canvas);

        // Ecriture sur la carte SD
        String fileName = Environment.getExternalStorageDirectory() + "/graph.png";

        try {
            OutputStream stream = new FileOutputStream(fileName);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);

            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileName = null;
        } catch (IOException e) {
            e.printStackTrace();
            fileName = null;
        }

        return fileName;
    }

    /**
     * Permet de savoir si le logiciel chrono tir est installé
     *
     * @param context activité en cours
     * @return vrai si le logiciel de chronomètre est installé
     */
    public boolean isIntentAvailable(Context context) {

        // Asks the package manager which activities match an intent naming the timer's component;
        // at least one match means it is installed.
        final PackageManager packageManager = context.getPackageManager();
        final Intent startFeux = new Intent();
        startFeux.setClassName("champ.chronotir", "champ.chronotir.cast.ChronotirActivity");
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(startFeux, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo.size() > 0;
    }

    /**
     * Loader des ancienne donnée
     *
     * @param name_file nom du fichier à charger
     * @param message   affiche un message en cas d'erreur de lecture
     * @return la réunion chargée ou null en cas d'erreur
     */
    private Reunion load(String name_file, boolean message) {
        // Reads one old-format file and rebuilds a Reunion from it. The read order is the file
        // layout: a Seance, then a compound flag, an optional multi-shooter flag, six shooter
        // names and an optional multi-distance flag if multi-shooter, then six distances if
        // multi-distance. Any failure returns null.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            FileInputStream fileStream = null;
            try {
                File path = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/champ.champ.arc.score/files/");

                File file = new File(path, name_file);
                fileStream = new FileInputStream(file);
                ObjectInputStream objectStream = new ObjectInputStream(fileStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Only classes accepted by isClasseAutorisee are resolved, and dynamic
                        // proxy classes are refused entirely, so a file naming any other class
                        // fails here with InvalidClassException.
                        if (!isClasseAutorisee(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "classe non prise en charge");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "classe non prise en charge");
                    }
                };
                Reunion reunionLoad = new Reunion();

                Seance seance;
                seance = (Seance) objectStream.readObject();
                reunionLoad.addSeance(seance);
                // The stored boolean becomes the bow type: true gives 1 (COMPOUND), false gives 0
                // (RECURVE).
                int typeArc = (objectStream.readBoolean() ? 1 : 0);

                boolean multiJoueur;

                try {
                    // Older files end after the compound flag, so reaching the end here means a
                    // single shooter.
                    multiJoueur = objectStream.readBoolean();
                } catch (EOFException e) {
                    multiJoueur = false;
                }

                boolean multiDist = false;

                String[] name = new String[7];

                // Default shooter names are the arrow numbers as text, used when the file holds no
                // names.
                name[0] = "0";
                name[1] = "1";
                name[2] = "2";
                name[3] = "3";
                name[4] = "4";
                name[5] = "5";
                name[6] = "6";

                if (multiJoueur) {
                    name[1] = (String) objectStream.readObject();
                    name[2] = (String) objectStream.readObject();
                    name[3] = (String) objectStream.readObject();
                    name[4] = (String) objectStream.readObject();
                    name[5] = (String) objectStream.readObject();
                    name[6] = (String) objectStream.readObject();

                    try {
                        multiDist = objectStream.readBoolean();
                    } catch (EOFException e) {
                        multiDist = false;
                    }
                }

                // The old shooter-name field held the file title, so it becomes the reunion's file
                // name. The shooter name is then reset to the "pref_name" string with the decoded
                // bow type.
                reunionLoad.setFileName(reunionLoad.getSeance(0).getNomTireur());
                reunionLoad.getSeance(0).setNomTireur(-1, getString(R.string.pref_name), typeArc, "");
                // A shooter name in square brackets in the file name wins, except for the "[+]"
                // and "[++]" forms. Example: "seance[club].ser" gives "club". A "[" without a
                // following "]" makes substring throw, and the catch below returns null.
                if (name_file.contains("[") && !name_file.contains("[+]") && !name_file.contains("[++]")) {
                    reunionLoad.getSeance(0).setNomTireur(-1, name_file.substring(name_file.indexOf('[') + 1, name_file.indexOf(']')), typeArc, "");
                }

                reunionLoad.setDate(reunionLoad.getSeance(0).getDate().getTime());
                reunionLoad.setTypeCible(reunionLoad.getSeance(0).getTypeCible());

                // Every end inherits the session's target type and diameter, and every arrow
                // inherits the session's distance.
                for (Volee v : reunionLoad.getSeance()) {
                    v.setTypeCible(reunionLoad.getSeance().getTypeCible());
                    v.setDiametre(reunionLoad.getSeance().getDiametre());
                    if (reunionLoad.getTypeCible() == CibleView.IMAGE_3D) {
                        // le type de cible 3D est stocké dans l'octet haut du score
                        v.setTypeCible3D(v.score >> 8 & 0xff);
                        v.score &= 0xff;
                    }
                    for (Fleche f : v) {
                        f.setDistance(reunionLoad.getSeance().getDistance());
                    }
                }

                // Splits one shared multi-shooter session into one session per arrow number. Index
                // 0 stays the original (renamed "global"), so after the six additions getSeance(i)
                // is shooter i's session.
                if (multiJoueur && !multiDist) {
                    // répartit les flèches de la séance commune entre les tireurs
                    int compound = reunionLoad.getSeance().getTypeArc();
                    reunionLoad.getSeance().setNomTireur(-1, "global", 0, "");
                    for (int i = 1; i <= 6; i++) {
                        reunionLoad.addSeance(-1, name[i], "", compound);
                        for (Volee v : reunionLoad.getSeance(0)) {
                            // Only ends holding arrows of shooter i are copied, each as a new end
                            // with the same target, diameter and comment. Example: an end with
                            // arrows numbered 1, 1 and 2 gives shooter 1 an end with two arrows
                            // and shooter 2 an end with one.
                            if (v.nombreFleche(i) > 0) {
                                // la volée garde sa cible, son diamètre et sa remarque
                                reunionLoad.getSeance(i).addVolee(new Volee(v.getTypeCibleAvecCode3D(), v.getDiametre(), v.getComment()));
                                for (Fleche f : v) {
                                    if (f.getNumero() == i) {
                                        // la flèche garde son code de score
                                        reunionLoad.getSeance(i).getVolee()
                                                .addFleche(new Fleche(f.x, f.y, f.getScore(),
                                                        f.getDistance()));
                                    }
                                }
                            }
                        }
                    }
                    // Drops the shared session, then any shooter session that got no end.
                    reunionLoad.delSeance(0);
                    reunionLoad.delSeanceVide();
                }

                // Reached only for multi-shooter files that also stored distances. The split above
                // is skipped then, so the single session keeps all arrows, and each arrow's
                // distance is looked up by its number.
                if (multiDist) {
                    // distance propre à chaque numéro de flèche
                    String[] distance = new String[7];
                    for (int i = 1; i <= 6; i++) {
                        distance[i] = (String) objectStream.readObject();
                    }
                    Iterator<Volee> iterator = reunionLoad.getSeance().iterator();
                    while (iterator.hasNext()) {
                        for (Fleche f : iterator.next()) {
                            f.setDistance(distance[f.getNumero()]);
                        }
                    }
                }

                objectStream.close();
                // Selects the first shooter before returning; the stream is closed only on this
                // success path, and the catch below closes the file stream instead.
                reunionLoad.setPremierJoueur();
                return reunionLoad;
            } catch (Exception e) {
                // Every exception ends here: an error toast if requested, then a null result.
                if (message) {
                    Toast.makeText(this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
                if (fileStream != null) try {
                    fileStream.close();
                } catch (IOException ignore) {
                }
            }
        } else if (message) {
            Toast.makeText(this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Indique si une classe peut être lue depuis les anciens fichiers
     *
     * @param nom nom de la classe
     * @return vrai si la classe fait partie des données de séance
     */
    private static boolean isClasseAutorisee(String nom) {
        // Turns a serialized class descriptor name into a plain class name before testing it.
        // Leading "[" array markers are stripped; a single remaining letter is a primitive array,
        // such as "[I", and is accepted. "L...;" is unwrapped, so "[Lchamp.arc.fleche.Fleche;" is
        // checked as "champ.arc.fleche.Fleche".
        String classe = nom;
        while (classe.startsWith("[")) {
            classe = classe.substring(1);
        }
        if (classe.length() == 1) {
            // tableau de type primitif
            return true;
        }
        if (classe.startsWith("L") && classe.endsWith(";")) {
            classe = classe.substring(1, classe.length() - 1);
        }
        // Accepts the app's own champ.arc packages, java.lang, java.util and java.sql.Date; any
        // other name is refused.
        return classe.startsWith("champ.arc.") || classe.startsWith("java.lang.") || classe.startsWith("java.util.")
                || classe.equals("java.sql.Date");
    }

    /**
     * Récupère la liste des distances
     */
    public static String[] getListeDistance() {
        // Three sources, tested in order. With multiple distances on, it returns the 12 preference
        // labels (defaults "-1-" to "-12-") plus Reunion.VARIABLE, 13 entries; with stakes on, the
        // Piquet resource array; otherwise the Distances array. It needs ctx, so it only works
        // after onCreate.
        String[] result;
        if (prefs.getBoolean("prefMultipleDist", false)) {
            result = new String[]{prefs.getString("pref_dist_1", "-1-"), prefs.getString("pref_dist_2", "-2-"), prefs.getString("pref_dist_3", "-3-"),
                    prefs.getString("pref_dist_4", "-4-"), prefs.getString("pref_dist_5", "-5-"), prefs.getString("pref_dist_6", "-6-"), prefs.getString("pref_dist_7", "-7-"), prefs.getString("pref_dist_8", "-8-"),
                    prefs.getString("pref_dist_9", "-9-"), prefs.getString("pref_dist_10", "-10-"), prefs.getString("pref_dist_11", "-11-"), prefs.getString("pref_dist_12", "-12-"), Reunion.VARIABLE};
        } else if (prefs.getBoolean("prefMultiplePiquet", false)) {
            result = ctx.getResources().getStringArray(R.array.Piquet);
        } else {
            result = ctx.getResources().getStringArray(R.array.Distances);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The extra "add shooter" row closes the drawer and opens the shooter choice dialog; its
        // positive answer arrives in onDialogPositiveClick.
        if (position == listeTireur.add_joueur) {
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(Gravity.LEFT);

            DialogFragment newFragment = AlertChoixJoueur.newInstance();
            newFragment.show(getFragmentManager(), "ADD_TIREUR");
        } else if (position < reunionTir.getNombreTireur()) {

            // Switches to the tapped shooter while keeping the same end number when it exists.
            // Example: at end 5, a shooter with 3 ends lands on min(2, 5) = 2. The pager, header
            // and menu then follow.
            int volee = reunionTir.getSeance().getNumeroEnCours();
            reunionTir.setNumeroJoueur(position);
            reunionTir.getSeance().setVoleeEnCours(Math.min(reunionTir.getSeance().getNombreVolee() - 1, volee));
            setAffichage();
            setEntete();
            mViewPager.setCurrentItem(reunionTir.getSeance().getNumeroEnCours());
            if (Build.VERSION.SDK_INT >= 11) {
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In locked mode the main button enters edit mode: the drawer is locked closed, the main
        // button is swapped for the OK button, and an end is created if the session has no current
        // one so there is something to edit. In edit mode the same button locks again.
        if (v == fab) {

            if (mode == VERROU) {
                mDrawerLayout.setEnabled(false);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mode = MODIF;

                fab.setVisibility(View.INVISIBLE);
                fab.setEnabled(false);

                fabOK.setVisibility(View.VISIBLE);

                fabOK.setEnabled(true);

                Log.v(TAG, "actuelle:" + reunionTir.getSeance().getNumeroEnCours() + "->" + reunionTir.getSeance().getVolee());
                if (reunionTir.getSeance().getVolee() == null) {
                    reunionTir.getSeance().addVolee();
                    mVoleeAdapter.notifyDataSetChanged();
                    setEntete();
                }
                setAffichage();

            } else {
                verrouille();
            }
        }
        if (v == fabOK) {
            // The OK button locks and saves, then rebuilds the menu, whose items depend on the
            // arrow count.
            verrouille();
            invalidateOptionsMenu();
        }
    }

    /**
     * Leaves edit mode: it unlocks the drawer, shows the main button and hides the OK button.
     * Unless already saved, it writes the reunion to Base and stores the returned id under "save".
     * It then marks the session saved and redraws the scores.
     */
    public static void verrouille() {
        mDrawerLayout.setEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        fab.setVisibility(View.VISIBLE);
        fab.setEnabled(true);

        fabOK.setVisibility(View.INVISIBLE);

        fabOK.setEnabled(false);
        mode = VERROU;

        if (sauvegardeOk == false) {

            // la prochaine ouverture reprend cette séance
            prefs.edit().putLong("save", Base.enregistre(reunionTir)).commit();
        }
        sauvegardeOk = true;
setAffichage();
    }

    @Override
    public void onDialogPositiveClick(long id, String nomTireur, String nomArc, int typeArc) {
        reunionTir.addSeance(id, nomTireur, nomArc, typeArc);
        listeTireur.notifyDataSetChanged();
        setAffichage();
        setEntete();
    }

    /**
     * Returns the index of the first element equal to valueOf, or the last index when none
     * matches. Example: {"a","b","c"} with "b" gives 1, with "x" gives 2; an empty array gives -1.
     */
    public static int cherche(String[] stringArray, String valueOf) {

        int i = 0;
        for (String s : stringArray) {
            if (valueOf.equals(s)) {
                return i;
            } else {
                i = i + 1;
            }
        }
        return stringArray.length - 1;
    }

    /**
     * Label for a bow type; values other than RECURVE, COMPOUND and BAREBOW get the "other bow"
     * label.
     */
    public static String nomArc(Context ctx, int type) {
        String result;
        switch (type) {
            case MainActivity.RECURVE:
                result = ctx.getString(R.string.dialogue_recurve);
                break;
            case MainActivity.COMPOUND:
                result = ctx.getString(R.string.dialogue_compound);
                break;
            case MainActivity.BAREBOW:
                result = ctx.getString(R.string.dialogue_barebow);
                break;
            default:
                result = ctx.getString(R.string.dialogue_autre_arc);
                break;
        }
        return result;
    }
}
