/*
 * Shows and edits one archer's bow settings. It opens on the archer whose id comes in the intent,
 * then on any archer picked from the side drawer. initView reads the current row of the
 * listeTireur cursor and that archer's characteristic rows into carac, and fills every field from
 * them. enregistreView runs on pause and before each archer switch. It writes back the changed
 * characteristics, the handedness, the name and the bow type, and pushes them into the matching
 * sessions of MainActivity.reunionTir. Sight distances are edited in two calls:
 * onModifDistanceListener stores the old distance, then onDialogPositiveClick replaces it.
 */
package champ.arc.score;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import champ.arc.fleche.Base;

import java.util.HashMap;
import java.util.Map;

public class Arc extends AppCompatActivity implements AdapterView.OnItemClickListener,
		AlertDistance.NoticeDialogListener,DistanceviseurAdapter.ModifDistanceListener,AlertNewTireur.NewJoueurDialogListener {
	

	// ----------------------------------------------------------------
	// Static
	// ----------------------------------------------------------------

	private static final String TAG = "Arc";

	/**
	 * Liste des caractéristiques
	 */
	public static final String MARQUE = "MAR";
	/**
	 * Keys saved in the CAR column by Base.addCarac and read back into carac. DISTANCE is used as
	 * a prefix instead: distance "18" is stored under the key "DIS18".
	 */
	public static final String TAILLE = "TAI";
	public static final String ALLONGE = "ALL";
	public static final String FORCE = "FOR";
	public static final String BAND = "BAN";
	public static final String BERGER = "BER";
	public static final String CORDE = "COR";
	public static final String DETALONAGE = "DET";
	public static final String FLECHE = "FLE";
	public static final String TILLER = "TIL";
	public static final String POIGNE = "POI";
	public static final String STABILISATION = "STA";
	public static final String VISEUR = "VIS";
	public static final String DISTANCE = "DIS";
	public static final String REMARQUE = "REM";
	public static final String MASSE = "MAS";
	public static final String BRANCHE = "BRA";
	/**
	 * The key for handedness; enregistreView writes DROITIER or GAUCHER under it.
	 */
	public static final String DIRECTEUR = "G-D";
	public static final String DROITIER = "DRO";
	public static final String GAUCHER = "GAU";

	// ----------------------------------------------------------------
	// Variables privées
	// ----------------------------------------------------------------

	private Context ctx;
	private Cursor listeTireur;
	private TireurAdapter tireurAdapter;
	private ActionBar actionBar;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * The database id of the archer on screen. initView sets it from the current cursor row, and
	 * every Base write in this class uses it.
	 */
	private long idTireur;

	/**
	 * Characteristic values as last loaded by initView. update compares each field against this
	 * map so that only changed fields are written.
	 */
	private Map<String, String> carac;
	private EditText marque;
	private EditText taille;
	private EditText allonge;
	private EditText force;
	private EditText band;
	private EditText berger;
	private EditText corde;
	private EditText detalonage;
	private EditText fleche;
	private EditText tiller;
	private EditText poigne;
	private EditText stab;
	private EditText viseur;
	private EditText rq;
	private EditText masse;
	private EditText branche;
	private EditText nomArc;
	private EditText nomTireur;
	private RadioButton classique;
	private RadioButton compound;
	private RadioButton barebow;
    private RadioButton autre;
	private RadioButton droit;
	private RadioButton gauche;
	private boolean versionDemo;
	private DistanceviseurAdapter distanceAdapter;
	private ListView viseurDistance;
	/**
	 * The distance being edited. It is set before the distance dialog opens, so that the old key
	 * can be cleared once the dialog confirms.
	 */
	private String oldDist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carac_arc);

		ctx = this;

		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.ly_best_all_joueur);
		// With no archer at all there is nothing to edit, so the activity closes.
		listeTireur = Base.getListTireur(Base.ALL);
		if (listeTireur == null || listeTireur.getCount() == 0) {
			finish();
			return;
		}

		Bundle objetbunble = getIntent().getExtras();
		if (objetbunble != null && objetbunble.containsKey("idJoueur")) {
			idTireur = getIntent().getLongExtra("idJoueur", 0);

		} else {
			finish();
		}

		// Moves the cursor to the row whose _IDT equals the requested id. If no row matches, the
		// cursor ends after the last row and is reset to the first, so initView always reads a
		// valid row.
		listeTireur.moveToFirst();
		while (!listeTireur.isAfterLast()) {
			if (listeTireur.getLong(listeTireur.getColumnIndex("_IDT")) == idTireur) {
				break;
			}
			listeTireur.moveToNext();
		}
		if (listeTireur.isAfterLast()) {
			listeTireur.moveToFirst();
		}

		// drawer de tireur
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The extra label adds an entry after the archer rows; onItemClick treats any position at
		// or past the cursor count as that entry.
		tireurAdapter = new TireurAdapter(this, listeTireur, getString(R.string.joueur_plus), false);
		mDrawerList.setAdapter(tireurAdapter);
		mDrawerList.setOnItemClickListener(this);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The title becomes a prompt while the drawer is open and is cleared when it closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.liste_tireur_open, R.string.liste_tireur_close) {

			   @Override
			   public void onDrawerOpened(View drawerView) {
			      super.onDrawerOpened(drawerView);
                  actionBar.setTitle(R.string.changeTireur);
			      tireurAdapter.notifyDataSetChanged();
			      invalidateOptionsMenu(); // creates call to
			                              // onPrepareOptionsMenu()
			   }

			   @Override
			   public void onDrawerClosed(View view) {
			      super.onDrawerClosed(view);
                  actionBar.setTitle("");
			      invalidateOptionsMenu(); // creates call to
			                              // onPrepareOptionsMenu()
			   }
			};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

			actionBar.setHomeButtonEnabled(true);

			// pour l'affichage
			actionBar.setTitle(listeTireur.getString(listeTireur.getColumnIndex("TIREUR")));
			actionBar.setDisplayHomeAsUpEnabled(true);
		// -- fin drawer

		classique = (RadioButton) findViewById(R.id.classique);
		compound = (RadioButton) findViewById(R.id.compound);
		barebow = (RadioButton) findViewById(R.id.barebow);
        autre = (RadioButton) findViewById(R.id.autre);
		droit = (RadioButton) findViewById(R.id.droit);
		gauche = (RadioButton) findViewById(R.id.gauche);
		nomTireur = (EditText) findViewById(R.id.nom_tireur);
		nomArc = (EditText) findViewById(R.id.carac_nom);
		marque = (EditText) findViewById(R.id.carac_marq);
		taille = (EditText) findViewById(R.id.carac_taille);
		allonge = (EditText) findViewById(R.id.carac_allonge);
		band = (EditText) findViewById(R.id.carac_band);
		berger = (EditText) findViewById(R.id.carac_berger);
		corde = (EditText) findViewById(R.id.carac_corde);
		detalonage = (EditText) findViewById(R.id.carac_detal);
		fleche = (EditText) findViewById(R.id.carac_fleche);
		force = (EditText) findViewById(R.id.carac_force);
		tiller = (EditText) findViewById(R.id.carac_tiller);
		poigne = (EditText) findViewById(R.id.carac_poigne);
		stab = (EditText) findViewById(R.id.carac_stab);
		viseur = (EditText) findViewById(R.id.carac_viseur);
		masse = (EditText) findViewById(R.id.carac_masse);
		branche = (EditText) findViewById(R.id.carac_branche);
		rq = (EditText) findViewById(R.id.carac_rq);

		findViewById(R.id.del_tireur).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		
		RadioGroup buttonRadio = (RadioGroup) findViewById(R.id.b_radio);
		// Any change of bow type recalculates the scores of every session in the meeting that
		// belongs to this archer.
		buttonRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

		        for (int i = 0; i < MainActivity.reunionTir.getNombreTireur(); i++) {
		            if (MainActivity.reunionTir.getSeance(i).getIdTireur() == idTireur) {
		                MainActivity.reunionTir.getSeance(i).recalculScore();
		            }
		        }
			}
		});

		viseurDistance = (ListView) findViewById(R.id.listdistance);

		// This runs last, because initView writes into the views bound above.
		initView();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.closeDrawer(Gravity.LEFT);

		// The position past the last archer is the add entry, which opens the new-archer dialog.
		// Otherwise the current archer must be saved before the cursor moves, because initView
		// replaces idTireur, carac and every field.
		if (position >= listeTireur.getCount()) {
			DialogFragment newFragment = AlertNewTireur.newInstance();
			newFragment.show(getFragmentManager(), "ADD_TIREUR");
		} else {
			enregistreView();
			listeTireur.moveToPosition(position);
			initView();

		}

	}

	private void initView() {

		// Reads the archer from the current cursor row, so callers must position the cursor first.
		idTireur = listeTireur.getLong(listeTireur.getColumnIndex("_IDT"));
		actionBar.setTitle(listeTireur.getString(listeTireur.getColumnIndex("TIREUR")));
		tireurAdapter.notifyDataSetChanged();

		// Turns each CAR/VAL row into a map entry; if a key appears twice, the later row wins.
		Cursor arc = Base.getCarac(idTireur, false);

		arc.moveToFirst();
		carac = new HashMap<String, String>();
		while (!arc.isAfterLast()) {
			carac.put(arc.getString(arc.getColumnIndex("CAR")), arc.getString(arc.getColumnIndex("VAL")));
			arc.moveToNext();
		}
		arc.close();

		nomTireur.setText(listeTireur.getString(listeTireur.getColumnIndex("TIREUR")));
		// Each bow radio is checked only when the ARC column equals its constant; an unknown value
		// leaves all four unchecked.
		classique.setChecked(MainActivity.RECURVE == listeTireur.getInt(listeTireur.getColumnIndex("ARC")));
		compound.setChecked(MainActivity.COMPOUND == listeTireur.getInt(listeTireur.getColumnIndex("ARC")));
        barebow.setChecked(MainActivity.BAREBOW == listeTireur.getInt(listeTireur.getColumnIndex("ARC")));
        autre.setChecked(MainActivity.AUTRE == listeTireur.getInt(listeTireur.getColumnIndex("ARC")));
		nomArc.setText(listeTireur.getString(listeTireur.getColumnIndex("NOMARC")));
		marque.setText(carac.get(MARQUE));
		taille.setText(carac.get(TAILLE));
		allonge.setText(carac.get(ALLONGE));
		force.setText(carac.get(FORCE));

		// Handedness shows the value stored for this archer; without one, neither is checked.
		droit.setChecked(DROITIER.equals(carac.get(DIRECTEUR)));
		gauche.setChecked(GAUCHER.equals(carac.get(DIRECTEUR)));

		band.setText(carac.get(BAND));
		berger.setText(carac.get(BERGER));
		corde.setText(carac.get(CORDE));
		detalonage.setText(carac.get(DETALONAGE));
		fleche.setText(carac.get(FLECHE));
		tiller.setText(carac.get(TILLER));
		poigne.setText(carac.get(POIGNE));
		stab.setText(carac.get(STABILISATION));
		viseur.setText(carac.get(VISEUR));
		rq.setText(carac.get(REMARQUE));
		masse.setText(carac.get(MASSE));
		branche.setText(carac.get(BRANCHE));

		// A new adapter for each archer, so the distance list always follows idTireur.
		distanceAdapter = new DistanceviseurAdapter(this, idTireur);
		viseurDistance.setAdapter(distanceAdapter);
	}

	/*
	 * Pause @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saving here keeps edits that were not yet saved when the user leaves the screen.
		enregistreView();
	}

	private void enregistreView() {

		update(marque, MARQUE);
		update(taille, TAILLE);
		update(allonge, ALLONGE);
		update(force, FORCE);
		update(band, BAND);
		update(berger, BERGER);
		update(corde, CORDE);
		update(detalonage, DETALONAGE);
		update(fleche, FLECHE);
		update(tiller, TILLER);
		update(poigne, POIGNE);
		update(stab, STABILISATION);
		update(viseur, VISEUR);
		update(rq, REMARQUE);
		update(masse, MASSE);
		update(branche, BRANCHE);

		// Handedness is written only when one button is checked; with neither checked, the stored
		// value is left as it was.
		if (droit.isChecked()) {
			Base.addCarac(idTireur, DIRECTEUR, DROITIER);
		}
		if (gauche.isChecked()) {
			Base.addCarac(idTireur, DIRECTEUR, GAUCHER);
		}

        // The bow type defaults to AUTRE, and each later check overrides the one before. For
        // example, with nothing checked the value stays AUTRE, and if classique is checked the
        // result is RECURVE.
        int arc = MainActivity.AUTRE;
		if (compound.isChecked()) {
			arc = MainActivity.COMPOUND;
		}
        if (barebow.isChecked()) {
            arc = MainActivity.BAREBOW;
        }
        if (classique.isChecked()) {
            arc = MainActivity.RECURVE;
        }


		// An empty name is replaced by "?" before it reaches the sessions and the database.
		if (nomTireur.getText().toString().equals("")) {
			nomTireur.setText("?");
		}

        // Gives every session of this archer in the meeting the new name, bow type and bow name,
        // then recalculates its score.
        int nbj = MainActivity.reunionTir.getNombreTireur();
        for (int i = 0; i < nbj; i++) {
            if (MainActivity.reunionTir.getSeance(i).getIdTireur() == idTireur) {
                MainActivity.reunionTir.getSeance(i).setNomTireur(idTireur, nomTireur.getText().toString(), arc, nomArc.getText().toString());
                MainActivity.reunionTir.getSeance(i).recalculScore();
            }
        }

		// After the database write, the list is queried again so the drawer shows the new name.
		Base.updateTireur(idTireur, nomTireur.getText().toString(), arc, nomArc.getText().toString());
		listeTireur = Base.getListTireur(Base.ALL);
		tireurAdapter.update(listeTireur);
	}

	/**
	 * Asks for confirmation first. On OK, the archer record is overwritten with an empty name, bow
	 * type 0 and an empty bow name. Then the archer's sessions leave the meeting, the main screen
	 * is refreshed and the first archer of the reloaded list is shown.
	 */
	private void delete() {

		AlertDialog.Builder alerte = new AlertDialog.Builder(this);
		alerte.setTitle(R.string.ly_sel_fichier_Confirmation);
		alerte.setMessage(getResources().getString(R.string.dialog_tireur_Confirmation) + " "
				+ nomTireur.getText());

		// Bouton no
		alerte.setNegativeButton(R.string.dialogue_Esc, null);

		// Bouton ok
		alerte.setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Base.updateTireur(idTireur, "", 0, "");
				// mise à jour de la reunion
				for (int i = 0; i < MainActivity.reunionTir.getNombreTireur(); i++) {
					if (MainActivity.reunionTir.getSeance(i).getIdTireur() == idTireur) {
						MainActivity.reunionTir.delSeance(i);
					}
				}

				MainActivity.listeTireur.notifyDataSetChanged();
				// Since sessions may have been removed, the meeting is told to choose its first
				// player again.
				MainActivity.reunionTir.setPremierJoueur();

				MainActivity.setAffichage();
				MainActivity.setEntete();
				listeTireur = Base.getListTireur(Base.ALL);
				tireurAdapter.update(listeTireur);
				// initView needs a positioned cursor, so the view falls back to the first row of
				// the new list.
				listeTireur.moveToFirst();

				initView();

			}
		});

		alerte.show();

	}

	/**
	 * Writes the field only when its text differs from the loaded value. For example, stored "68"
	 * with field "68" writes nothing, while a field edited to "70" calls addCarac with "70". A key
	 * never loaded gives null, which no text equals, so such a field is written even when empty.
	 */
	private void update(EditText field, String clef) {
		if (!field.getText().toString().equals(carac.get(clef))) {
			Base.addCarac(idTireur, clef, field.getText().toString());
		}
	}

	/**
	 * Clears the old distance key first, then writes the new one. For example, oldDist "30" edited
	 * to "30" with value "5.2" writes null to DIS30, then "5.2" to DIS30. In the reverse order,
	 * keeping the same distance would erase the value just saved.
	 */
	@Override
	public void onDialogPositiveClick(String distance, String valeur) {
		Base.addCarac(idTireur, DISTANCE + oldDist, null);
		Base.addCarac(idTireur, DISTANCE + distance, valeur);
		distanceAdapter.update();
	}

	@Override
	public void onModifDistanceListener(String distance, String valeur) {
		oldDist = distance;
		AlertDistance newFragment = AlertDistance.newInstance(distance, valeur);
		newFragment.show(getFragmentManager(), "distance");
	}

	@Override
	public void onDialogPositiveClick(long id, String nomTireur, String nomArc, int typeArc) {
		listeTireur = Base.getListTireur(Base.ALL);
		tireurAdapter.update(listeTireur);

		final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

}
