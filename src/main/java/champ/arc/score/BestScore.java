/*
 * Lists the best-scoring sessions, either for all archers or for one archer. The archer is taken
 * from the intent at first and can then be changed from the side drawer. The list always comes
 * from Base.getListeSeancesMaxScore, called with Base.ALL or with idTireur, depending on the "all"
 * radio button. Both the radio listener and onItemClick query it again and pass the cursor to the
 * FileAdapter through setListe. Both read idTireur, which only the drawer changes after start-up.
 */
package champ.arc.score;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import champ.arc.fleche.Base;

public class BestScore extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "BestScore";
	private ListView listViewFichier;
	private Cursor listing;
	private Cursor listeTireur;
	private RadioButton oneTireur;
	private RadioButton allTireur;
	/**
	 * The archer whose sessions are listed when the one-archer radio is selected.
	 */
	private long idTireur;
	private boolean versionDemo;
	/**
	 * The player index from the intent, given to the meeting at start-up.
	 */
	private int encours;
	private TireurAdapter tireurAdapter;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private  ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_resultat);

		listViewFichier = (ListView) findViewById(R.id.ly_presente_lisView);

		// recherche des meilleurs scores tous tireurs
		listing = Base.getListeSeancesMaxScore(Base.ALL);

		if (listing == null) {
			finish();
		} else {

			actionBar = getSupportActionBar();
			Log.v(TAG, "best score");
			listeTireur = Base.getListTireur(Base.ALL);
			if (listeTireur == null || listeTireur.getCount() == 0) {
				finish();
				return;
			}

			Bundle objetbunble = this.getIntent().getExtras();
			if (objetbunble != null && objetbunble.containsKey("idJoueur")) {
				this.idTireur = getIntent().getLongExtra("idJoueur", 0);
				// The main screen's shooter, so that the main screen stays on him.
				this.encours = getIntent().getIntExtra("joueur", 0);
				// If the extra is absent, the demo flag defaults to true.
				this.versionDemo = getIntent().getBooleanExtra("demo", true);

			} else {
				finish();
			}

			MainActivity.reunionTir.setNumeroJoueur(encours);
			// Positions the cursor on the requested archer. If no row matches, it falls back to
			// the first row.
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
			// With a null label the drawer has no extra entry, so every position matches a cursor
			// row.
			tireurAdapter = new TireurAdapter(this, listeTireur, null , false);
			mDrawerList.setAdapter(tireurAdapter);
			mDrawerList.setOnItemClickListener(this);

			DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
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
			// pour l'affichage
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// -- fin drawer

			// bouton
			this.allTireur = (RadioButton) findViewById(R.id.ly_presente_all_joueur);
			this.oneTireur = (RadioButton) findViewById(R.id.ly_presente_one_joueur);
			this.oneTireur.setText(listeTireur.getString(listeTireur.getColumnIndex("TIREUR")));
			// Read back from the positioned row, so an id not found in the list becomes the first
			// archer's id.
			this.idTireur = listeTireur.getLong(listeTireur.getColumnIndex("_IDT"));
			// Only the all-archers radio has a listener. When it is unchecked (the one-archer
			// radio was picked), isChecked is false, so the listener switches the list to
			// idTireur's sessions.
			this.allTireur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {

						listing = Base.getListeSeancesMaxScore(Base.ALL);
					} else {
						listing = Base.getListeSeancesMaxScore(idTireur);
					}
					((FileAdapter) listViewFichier.getAdapter()).setListe(listing);
				}
			});

			Log.v(TAG, "best score2");
			// The adapter starts on the all-archers list queried above.
			FileAdapter adapter = new FileAdapter(this, this, listing, false);

			listViewFichier.setAdapter(adapter);
		}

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

		// Makes the clicked archer current and relabels the one-archer radio. The list is then
		// queried for all archers or for this archer, depending on which radio is checked.
		listeTireur.moveToPosition(position);

		oneTireur.setText(listeTireur.getString(listeTireur.getColumnIndex("TIREUR")));
		idTireur = listeTireur.getLong(listeTireur.getColumnIndex("_IDT"));

		if (allTireur.isChecked()) {
			listing = Base.getListeSeancesMaxScore(Base.ALL);
		} else {
			listing = Base.getListeSeancesMaxScore(idTireur);
		}
		((FileAdapter) listViewFichier.getAdapter()).setListe(listing);

	}

}
