/*
 * Shows one shooter's progress over time as a curve, with one point per recorded session, filtered
 * by target type, diameter and distance. onCreate picks the shooter from the "idJoueur" extra and
 * fills the drawer with all shooters. It then starts a chain: initialiseSpinnerCible fills the
 * target spinner, a target choice runs initialiseSpinnerDiametre, a diameter choice runs
 * initialiseSpinnerDistance, and a distance choice runs lisDonnees, which queries the sessions and
 * feeds the graph. Each step stores its choice in a field (idTireur, selectionCible,
 * selectionDiametre) that the later queries read, so the steps must run in this order. Choosing a
 * shooter in the drawer restarts the chain.
 */
package champ.arc.score;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import champ.arc.fleche.Base;

import java.text.DateFormat;
import java.util.ArrayList;

public class StatProgres extends AppCompatActivity implements
AdapterView.OnItemClickListener {

	private Graphique courbe;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar actionBar;
	private Cursor listeTireur;

	private Spinner choixCible;
	private Spinner choixDiametre;
	private Spinner choixDistance;

	private ArrayList<Graphique.data> donnees;

	private String selectionTireur;
	private Cursor listeCibleDispo;
	private Cursor listDiam;
	private Cursor listDist;
	private int selectionCible;
	private String selectionDiametre;
	private String selectionDistance;
	private ArrayList<String> listeNomCible;

	private int encours;
	private long idTireur;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyse_progres);

		courbe = (Graphique) findViewById(R.id.ly4graphe);
		choixCible = (Spinner) findViewById(R.id.lyA4_Cible);
		choixDiametre = (Spinner) findViewById(R.id.lyA4_Diametre);
		choixDistance = (Spinner) findViewById(R.id.lyA4_Distance);

		
		
		encours = 0;
		// Loads every shooter. This cursor also backs the drawer list and is closed only in
		// onDestroy.
		listeTireur = Base.getListTireur(Base.ALL);

		actionBar = getSupportActionBar();

		Bundle objetbunble = this.getIntent().getExtras();
		// finish() does not end onCreate, so the steps below still run. Without the extra,
		// idTireur stays 0.
		if (objetbunble != null && objetbunble.containsKey("idJoueur")) {
			idTireur = this.getIntent().getLongExtra("idJoueur", 0);
		}
		else
			finish();

		// cherche le tireur dans la liste
		listeTireur.moveToFirst();
		// Linear scan for the row whose _IDT equals idTireur. If none matches, the cursor is put
		// back on the first row, so that shooter is used instead.
		while (!listeTireur.isAfterLast()
				&& listeTireur.getLong(listeTireur.getColumnIndex("_IDT")) != idTireur)
			listeTireur.moveToNext();
		if (listeTireur.isAfterLast())
			listeTireur.moveToFirst();

		selectionTireur = listeTireur.getString(listeTireur
				.getColumnIndex("TIREUR"));

		// demarrage de la page
		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The drawer rows come from the same listeTireur cursor, so a click position in
		// onItemClick is also a cursor position.
		mDrawerList.setAdapter(new TireurAdapter(this, listeTireur, null, false));
		mDrawerList.setOnItemClickListener(StatProgres.this);
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerToggle = new ActionBarDrawerToggle(StatProgres.this, mDrawerLayout, R.string.liste_tireur_open,
				R.string.liste_tireur_close) {

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				actionBar.setTitle(R.string.changeTireur);
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				actionBar.setTitle("");
				invalidateOptionsMenu();
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// le curseur est resté sur le tireur trouvé
		initialiseSpinnerCible(listeTireur.getLong(listeTireur
				.getColumnIndex("_IDT")));

		// Spinner positions match listeCibleDispo rows one to one, because initialiseSpinnerCible
		// adds one name per row in cursor order. Column 0 of the row is the target code passed
		// down the chain.
		choixCible
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
											   View view, int position, long id) {
						listeCibleDispo.moveToPosition(position);
						initialiseSpinnerDiametre(listeCibleDispo.getInt(0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						// Do nothing.
					}

				});
		// On a press, the x position is scaled to a data index as t = count * x / width. For
		// example, 10 points, a width of 500 px and x of 260 give 2600/500 = 5. This only runs
		// with more than one point: the summary shows series 0's point at t and the graph
		// highlights it. Returning false leaves the event unconsumed.
		courbe.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(courbe.getNombreDonnees()>1){
						int t=  (int) ((courbe.getNombreDonnees()*event
								.getX())/v.getWidth());
						
						((TextView) findViewById(R.id.lyA4Resume))
						.setText(courbe.getData(0,t).toString());
					courbe.metEvidence(t);
				}
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		listeTireur.close();
		super.onDestroy();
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

	/**
	 * Turns each session row into a point whose value is the percentage PTS*100/MAX in integer
	 * arithmetic, so 540 of 600 gives 90. Rows with MAX 0 are skipped to avoid dividing by zero.
	 * DATE is both the point's position and, in the long date format, its label, and PTS is kept
	 * as text. A null cursor adds nothing, and a false return from addDonnees shows a toast.
	 */
	private void lisDonnees(long idTireur, String nomTireur, int typeCible,
			String diametre, String distance) {
		// type , diametre et distance sont des filtres ajoutes

		DateFormat date = DateFormat.getDateInstance(DateFormat.LONG);
		donnees = new ArrayList<Graphique.data>();

		actionBar.setTitle(nomTireur);
		selectionTireur = nomTireur;
		Cursor listSeance = Base.getListeSeances(idTireur, typeCible, diametre, distance);
		if (listSeance != null) {

			listSeance.moveToFirst();
			while (!listSeance.isAfterLast()) {
				if(listSeance.getInt(listSeance.getColumnIndex("MAX")) != 0){ // Evite les // 0
					donnees.add(courbe.new data(listSeance.getInt(listSeance.getColumnIndex("PTS")) * 100 / listSeance.getInt(listSeance.getColumnIndex("MAX")),listSeance.getLong(listSeance.getColumnIndex("DATE")),String.valueOf(listSeance.getInt(listSeance.getColumnIndex("PTS")))
							,date.format(listSeance.getLong(listSeance.getColumnIndex("DATE"))),nomTireur));
				}
				
				listSeance.moveToNext();
			}
			listSeance.close();
			boolean ok = courbe.addDonnees(donnees, Graphique.COLOR_AUTO, nomTireur);
			if (!ok)
				Toast.makeText(getBaseContext(), R.string.ly_stat_progres_pb,Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Stores idTireur first because the diameter and distance queries read the field. Each target
	 * code in the cursor is looked up in typesCible_values, and the name at the same index in
	 * typesCible is shown. The search stops at the last index, so an unknown code such as 5
	 * against values "1","2","3" gets the last name; typesCible needs at least as many entries as
	 * typesCible_values.
	 */
	private void initialiseSpinnerCible(long idTireur) {
		this.idTireur = idTireur;
		
		final String[] nomCible = getResources().getStringArray(
				R.array.typesCible);
		final String[] codeCible = getResources().getStringArray(
				R.array.typesCible_values);
		
		// The previous cursor is closed before being replaced, since the spinner listener reads
		// whichever cursor the field holds.
		if (listeCibleDispo != null) listeCibleDispo.close();
		listeCibleDispo=Base.getTypeCible(idTireur);
		
		listeNomCible=new ArrayList<String>() ;
		Log.v("StatProg",idTireur+" nb:"+listeCibleDispo.getCount());

		listeCibleDispo.moveToFirst();
		Log.v("StatProg","nb"+listeCibleDispo.getCount());
		while (!listeCibleDispo.isAfterLast()) {
			int position = 0;
			while (listeCibleDispo.getInt(0) != Integer
					.valueOf(codeCible[position])
					&& codeCible.length > position + 1)
				position++;
			listeNomCible.add(nomCible[position]);
			listeCibleDispo.moveToNext();
		}
		
		// A new adapter resets the spinner's selection, and the selection callback that follows
		// drives the diameter, distance and data steps.
		ArrayAdapter<String> listCible = new ArrayAdapter<String>(
				StatProgres.this,
				android.R.layout.simple_list_item_1,
				listeNomCible);
		choixCible.setAdapter(listCible);
	}

	/**
	 * Stores the target code that getdistance and lisDonnees read later. SimpleCursorAdapter needs
	 * the cursor to carry an "_id" column. Column 1 is read as the diameter value.
	 */
	private void initialiseSpinnerDiametre(int codeCible) {
		Log.v("StatProg","cible "+codeCible);
		selectionCible = codeCible;
		if (listDiam != null) listDiam.close();
		// Only the diameters recorded for this shooter and this target code are offered.
		listDiam=Base.getdiametre(idTireur, selectionCible);
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				StatProgres.this,
				android.R.layout.simple_dropdown_item_1line, listDiam,
                new String[] { "DIAMETRE" }, new int[] { android.R.id.text1 });
        choixDiametre.setAdapter(adapter);
        
        // The listener is set again on each call and reads listDiam when it fires, so it works on
        // the latest cursor.
        choixDiametre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                    View v, int position, long id) {
            	listDiam.moveToPosition(position);
        		initialiseSpinnerDistance(listDiam.getString(1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
	}

	/**
	 * Stores the diameter before building the distance list, because the distance query and
	 * lisDonnees both read selectionDiametre.
	 */
	private void initialiseSpinnerDistance(String diametre) {
		Log.v("StatProg","diametre "+diametre);
		selectionDiametre = diametre;
		if (listDist != null) listDist.close();
		// The distances are narrowed by shooter, target code and diameter together.
		listDist=Base.getdistance(idTireur, selectionCible, selectionDiametre);
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				StatProgres.this, // Context.
				android.R.layout.simple_dropdown_item_1line, listDist,
                new String[] { "DISTANCE" }, new int[] { android.R.id.text1 });
        choixDistance.setAdapter(adapter);
        
        choixDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            

			@Override
            public void onItemSelected(AdapterView<?> parentView,
                    View v, int position, long id) {
            	// Column 1 of the distance row is the distance. Choosing one is the last link of
            	// the chain and redraws with all four filters.
            	listDist.moveToPosition(position);
        		selectionDistance = listDist.getString(1);
        		lisDonnees(idTireur, selectionTireur, selectionCible, selectionDiametre,selectionDistance);
            }
            

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/* bouton sur la liste de tireur */
		listeTireur.moveToPosition(position);
		// The name must be set before the spinners chain down to lisDonnees, which uses it as the
		// title.
		selectionTireur = listeTireur.getString(listeTireur
				.getColumnIndex("TIREUR"));
		// Restarts the whole chain for the clicked shooter. initialiseSpinnerCible also replaces
		// idTireur.
		initialiseSpinnerCible(listeTireur.getLong(listeTireur
				.getColumnIndex("_IDT")));
	}
}
