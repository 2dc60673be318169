/*
 * Graphs the points scored in each end of a session held by MainActivity.reunionTir. The ends can
 * be split into series of groupeVolee ends, with one curve per series. The session index and group
 * size come from the "joueur" and "regroupement" extras. Choosing an entry in the drawer redraws
 * the graph for the session at that position, and touching the graph shows every series' value at
 * the touched index.
 */
package champ.arc.score;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import champ.arc.fleche.Seance;

import java.util.ArrayList;

public class StatSeance extends AppCompatActivity implements
		AdapterView.OnItemClickListener {

	private Graphique courbe;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar actionBar;

	/**
	 * Both fields are static, so all instances share them and they keep their values after the
	 * activity ends. onCreate overwrites them only when the extras are present.
	 */
	private static int groupeVolee; // nombre de volees par serie (0 : une seule serie)
	private static int encours; // demande ou corrige dans la position du tirer
								// en cours

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyse_seance);

		Bundle objetbunble = this.getIntent().getExtras();
		// finish() does not stop onCreate, so without extras the values left from an earlier
		// launch, or 0, are used.
		if (objetbunble != null && objetbunble.containsKey("joueur"))
		{
			encours = this.getIntent().getIntExtra("joueur", 0);
			groupeVolee = this.getIntent().getIntExtra("regroupement", 0);
		}
		else
			finish();
		
		
		courbe = (Graphique) findViewById(R.id.lyA1graphique);

		actionBar = getSupportActionBar();

		TireurAdapter listeTireur = new TireurAdapter(StatSeance.this, null,
				null, true);
		 actionBar.setTitle(MainActivity.reunionTir.getSeance().getNomTireur());

		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(listeTireur);
		mDrawerList.setOnItemClickListener(StatSeance.this);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(StatSeance.this,
				mDrawerLayout, R.string.liste_tireur_open,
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

				actionBar.setTitle(MainActivity.reunionTir.getFileName());
				invalidateOptionsMenu();
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(MainActivity.reunionTir.getFileName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Draws the session chosen by the "joueur" extra.
		init(MainActivity.reunionTir.getSeance(encours));

		courbe.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The touch x position is scaled to a point index as count * x / width. The
					// text starts with series 0's x label, followed by "legend : value ; " for
					// each series that has a point there. Series 0 always contributes an entry, so
					// there is always a final " ; " for the substring to drop.
					int t=  (int) ((courbe.getNombreDonnees()*event
							.getX())/v.getWidth());
					if(courbe.getData(0,t)!=null){
					String legende = courbe.getData(0,t).getLegendeAbscisse()+ " : ";
					for(int i=0 ; i<courbe.getNbSerie() ; i++){
						if(courbe.getData(i,t)!=null)
							legende += (courbe.getLegende(i)+ " : "+courbe.getData(i,t).getLegendeOrdonee()+" ; ");
					}
					
					((TextView) findViewById(R.id.lyA1Resume))
					.setText(legende.substring(0, legende.length()-3));
					courbe.metEvidence(t);
				}
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void init(Seance seanceTir) {

		// regroupe les volees si elles sont de tailles trop petites
		int groupe;
		// A groupeVolee of 0 makes one series that holds every end.
		if (groupeVolee == 0)
			groupe = seanceTir.getNombreVolee();
		else
			groupe = groupeVolee;
		courbe.razDonnees();
		// With 10 ends and groupe 4, j takes the values 0, 4 and 8, giving series of 4, 4 and 2
		// ends, numbered 1 to 3 by j/groupe+1. Each point's x is i, its place within its series,
		// so all series start at the same x and overlay. The end label counts from 1 across the
		// whole session. With no ends the loop does not run and the graph stays empty after
		// razDonnees.
		for (int j = 0; j < seanceTir.getNombreVolee(); j += groupe) {
			ArrayList<Graphique.data> donnees = new ArrayList<Graphique.data>();

			for (int i = 0; i < groupe; i++) {
				if (i + j < seanceTir.getNombreVolee())
					donnees.add(courbe.new data(seanceTir.getVolee(i + j)
							.getPoint(seanceTir.isCompound()), i, null,
							getResources()
									.getString(R.string.ly_nbr_volee) + " " + (i + j + 1),""));
			}
			courbe.addDonnees(
					donnees,
					Graphique.COLOR_AUTO,
					getResources().getString(
							R.string.ly_nbr_serie)
							+ " " + (j / groupe + 1));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The drawer position is used directly as the session index.
		init(MainActivity.reunionTir.getSeance(position));
		actionBar.setTitle(MainActivity.reunionTir.getSeance(position).getNomTireur());
	}
}
