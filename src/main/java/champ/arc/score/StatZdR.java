/*
 * Builds a text report on how tightly a session's arrows are grouped. init pools the arrows of the
 * ends that share the session's target type and diameter, then genereRapportZdR sorts them and
 * reports, at each step from 10% to 90%, the arrow found at that rank with its score and circle
 * size. For target types with no MASQUE_TRI bits set, it adds the mean offset from the centre and
 * the circles recomputed after shifting every arrow by that offset. In demo mode, entries above
 * 30% show a notice instead. Choosing an entry in the drawer rebuilds the report for the session
 * at that position.
 */
package champ.arc.score;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import java.util.Collections;

public class StatZdR extends AppCompatActivity implements
		AdapterView.OnItemClickListener {

	private TextView texteRapport;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar actionBar;

	private int encours;
	/**
	 * Static flag read by genereRapportZdR. A missing "demo" extra defaults to true, which hides
	 * the entries above 30%.
	 */
	private static boolean versionDemo;
	/**
	 * HTML entity converted once into the symbol printed before each circle size.
	 */
	private static final Spanned DIAMETRE = Html.fromHtml("&#8709;");

	private Volee toutesLesFleches;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyse_zdr);

		Bundle objetbunble = this.getIntent().getExtras();
		if (objetbunble != null && objetbunble.containsKey("joueur"))
		{
			encours = this.getIntent().getIntExtra("joueur", 0);
			MainActivity.reunionTir.setNumeroJoueur(encours);
			versionDemo = this.getIntent().getBooleanExtra("demo", true);
		}
		else
			finish();

		actionBar = getSupportActionBar();

		TireurAdapter listeTireur = new TireurAdapter(StatZdR.this, null, null,
				true);

		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(listeTireur);
		mDrawerList.setOnItemClickListener(StatZdR.this);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(StatZdR.this, mDrawerLayout,
				R.string.liste_tireur_open, R.string.liste_tireur_close) {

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

		// finish() above does not stop onCreate, so this still runs with encours left at 0 when
		// the extras are missing.
		init(MainActivity.reunionTir.getSeance(encours));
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
		} else { // si aucune action spécifique alors de retour a la page
					// précédente
			finish();
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Arrows are pooled only from ends whose target type equals the session's and whose diameter
	 * is non-null and equal to the session's. Other ends are left out.
	 */
	private void init(Seance s) {
		texteRapport = (TextView) findViewById(R.id.lyA3Rapport);
		// type de cible 17 : rapport non disponible
		if (s.getTypeCible() == CibleView.IMAGE_2D) {
			texteRapport.setText(getResources().getString(R.string.no_dispo));
		} else {
			// cree la liste des fleches
			toutesLesFleches = new Volee(s.getTypeCible(), s.getDiametre(), null);
			for (Volee v : s) {
					if (s.getTypeCible() == v.getTypeCible()
							&& s.getDiametre()!= null && v.getDiametre() != null && s.getDiametre().equals(v.getDiametre()))
						for (Fleche f : v) {
							toutesLesFleches.addFleche(f);
						}

			}
			// calcul les statistiques
			texteRapport.setText(s.getNomTireur()
					+ "\n\n"
					+ genereRapportZdR(toutesLesFleches, s.getDiametreCm(),
							s.getTypeCible()));
		}
	}

	/**
	 * Sorts the arrows by Fleche's own ordering, then for each i from 10 to 90 takes index
	 * i*n/100. For example, 25 arrows at 50% give index 12, and since i is at most 90 the index
	 * stays below n. The size is the arrow's distance from (0,0) times diametre/1000, truncated:
	 * (300,400) lies 500 away, and with diametre 80 that gives 40.
	 */
	private String genereRapportZdR(Volee listeFleches, int diametre,
			int typeCible) {
		String rapport = getString(R.string.ly_stat_zdr_aucentre) + "\n";

		Collections.sort(listeFleches.listeFleches);

		int nbrfleche = listeFleches.nombreFleche();
		// With no arrows the whole report, heading included, becomes "----", which also keeps the
		// divisions by nbrfleche below from running.
		if (nbrfleche == 0)
			rapport = "----";
		else {
			for (int i = 10; i <= 90; i += 10) {
				Fleche f = listeFleches.listeFleches.get(i * nbrfleche / 100);
				int d = (int) (Math.sqrt((f.x * f.x) + (f.y * f.y)) * diametre / 1000d);
				// In demo mode, entries past 30% print the demo notice in place of the value.
				if (i > 30 & versionDemo) {
					rapport += getString(R.string.ly_stat_zdr_zdr)
							+ " "
							+ i
							+ "% = "
							+ getString(R.string.versionDemo)
							+ "\n";
				} else {
					rapport += getString(R.string.ly_stat_zdr_zdr)
							+ " "
							+ i
							+ "% = "
							+ f.getPoint(false,0);
					// Sizes in cm and the offset section only apply to target types with bits MASQUE_TRI
					// clear.
					if((typeCible & CibleView.MASQUE_TRI) == 0)
						rapport += " (" + DIAMETRE + d + " cm)\n";
					else
						rapport += "\n";
				}
			}
			
			// The mean offset is the integer sum divided by the count, truncated toward zero; x
			// totalling -250 over 4 arrows gives -62. It is printed as 62*diametre/2000, so
			// diametre 80 gives 2 cm on the minus-x side. An axis with zero offset prints nothing.
			if((typeCible & CibleView.MASQUE_TRI) == 0){
				int sx = 0, sy = 0;
				for (Fleche f : listeFleches.listeFleches) {
					sx += f.x;
					sy += f.y;
				}
				sx /= nbrfleche;
				sy /= nbrfleche;
	
				rapport += "\n" + getString(R.string.ly_stat_zdr_decalage)
						+ "\n  ";
				if (sx < 0)
					rapport += -sx * diametre / 2000 + " cm "
							+ getString(R.string.ly_stat_zdr_xmoins) + " ";
				if (sx > 0)
					rapport += sx * diametre / 2000 + " cm "
							+ getString(R.string.ly_stat_zdr_xplus) + " ";
				if (sy < 0)
					rapport += -sy * diametre / 2000 + " cm "
							+ getString(R.string.ly_stat_zdr_ymoins);
				if (sy > 0)
					rapport += sy * diametre / 2000 + " cm "
							+ getString(R.string.ly_stat_zdr_yplus);
	
				// Re-centres every arrow on the mean impact and recomputes the circles. recentree holds
				// as many arrows as the original list, so the same indices stay valid.
				if (sx != 0 || sy != 0) {
					rapport = rapport + "\n\n"
							+ getString(R.string.ly_stat_zdr_decale) + "\n";
	
					Volee recentree = new Volee(typeCible, null, null);
					for (Fleche f : listeFleches.listeFleches) {
						// Each arrow is shifted by the mean offset so that the group is centred on
						// (0,0).
						Fleche f2 = new Fleche(f.x - sx, f.y - sy, 0,
								f.getDistance());
						recentree.addFleche(f2);
					}
	
					Collections.sort(recentree.listeFleches);
	
					// Same index rule as above, but only the circle size is printed, not the
					// score.
					for (int i = 10; i <= 90; i += 10) {
						Fleche f = recentree.listeFleches.get(i * nbrfleche / 100);
						int d = (int) (Math.sqrt((f.x * f.x) + (f.y * f.y)) * diametre / 1000d);
						if (i > 30 & versionDemo) {
							rapport += getString(R.string.ly_stat_zdr_zdr)
									+ " " + i + "% = "
									+ getString(R.string.versionDemo) + "\n";
						} else
							rapport += getString(R.string.ly_stat_zdr_zdr)
									+ " " + i + "% = " + DIAMETRE + d + " cm \n";
					}
				}
			}
		}

		return rapport;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rebuilds the report for the session at the drawer position; the title is not changed.
		init(MainActivity.reunionTir.getSeance(position));
	}
}
