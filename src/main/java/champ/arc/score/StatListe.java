/*
 * Shows a text score report for one shooter's session of the meeting held in
 * MainActivity.reunionTir, and offers a side drawer to switch shooter and two menu actions that
 * hand the report to a share chooser. onCreate reads the session index and demo flag from the
 * intent and builds the report with the static genereRapport, which drawer clicks and the Send
 * action call again. The chosen index lives in the static field encours, so every handler works on
 * the same session. The Export action also writes the arrows of that session to export.csv on
 * external storage and attaches it.
 */
package champ.arc.score;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Reunion;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StatListe extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "StatListe";
	/**
	 * Report types passed to genereRapport; only COMPLET is tested there, and it adds the per-zone
	 * counts, so the other two values give the same shorter report.
	 */
	public static final int COMPLET = 1;
	public static final int PARTIEL = 2;
	public static final int RECAPITULATIF = 3;
	/**
	 * Request code given to startActivityForResult for both chooser launches.
	 */
	private static final int REQUEST_CODE = 10;

	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Index of the session on screen, set by onCreate and onItemClick and read by the Send and
	 * Export actions; being static, it is shared by every instance of this activity.
	 */
	private static int encours;
	private Context ctx;
	private ActionBar actionBar;
	private TextView texteRapport;
    private static boolean versionDemo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyse_liste);

		Bundle objetbunble = getIntent().getExtras();
		if (objetbunble == null || !objetbunble.containsKey("joueur")) {
			finish();

		} else {
			encours = getIntent().getIntExtra("joueur", 0);
            // Demo mode is assumed when the intent carries no "demo" extra.
            versionDemo = getIntent().getBooleanExtra("demo", true);
		}

		texteRapport = (TextView) findViewById(R.id.lyA1Rapport);
		ctx = this;
		actionBar = getSupportActionBar();

		// Drawer list of shooters; a tapped row's position is later used as the session index.
		TireurAdapter listeTireur = new TireurAdapter(this, null, null, true);
		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(listeTireur);
		mDrawerList.setOnItemClickListener(this);
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// While the drawer is open the bar title asks to change shooter; on close it goes back to
		// the meeting's file name, and the menu is rebuilt each time.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.liste_tireur_open, R.string.liste_tireur_close) {
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				actionBar.setTitle(R.string.changeTireur);
				invalidateOptionsMenu();
			}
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

        texteRapport.setText(genereRapport(ctx, MainActivity.reunionTir.getSeance(encours), COMPLET, versionDemo, Reunion.getRegroupement(), Reunion.getPenality()));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced again after state restore so the drawer icon matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the report line by line with "\n\r" breaks: header, each non-empty end with its
	 * arrows and total, optional subtotals every groupeVolee ends, per-distance totals, grand
	 * total, arrow count and average. A penality of 0 lets arrows be sorted within each end.
	 */
	public static String genereRapport(Context context, Seance seance, int typeRapport, boolean versionDemo, int groupeVolee, int penality) {
		String rapport = "";
		Volee voleeTriee;
		int cumul = 0;
		int nb = 0;
		String fCom = "";
        int n = 0;
        Seance seanceTir = new Seance(seance);

        rapport += seanceTir.getNomTireur();
		if (seanceTir.getNomArc() != null && seanceTir.getNomArc().length() > 0)
			rapport += " (" + seanceTir.getNomArc() + ")";
		rapport += "\n\r\n\r";
		// The target type value is looked up in typesCible_values and the label at the same index
		// in typesCible is printed.
		rapport += context.getResources().getStringArray(R.array.typesCible)[MainActivity.cherche(context.getResources()
				.getStringArray(R.array.typesCible_values), String.valueOf(seanceTir.getTypeCible()))] + "\n\r";
		// Distance and diameter go in the header only when fixed for the whole session; variable
		// ones are printed per end below.
		if (!Reunion.VARIABLE.equals(seanceTir.getDistance()))
			rapport += " " + seanceTir.getDistance();
		if (!Reunion.VARIABLE.equals(seanceTir.getDiametre()))
			rapport += " " + seanceTir.getDiametre();
		rapport += "\n\r";
		List<String> distance = new LinkedList<String>();
		// Counts per score: indexes 0 to 10 hold each value, 11 counts X on recurve, 12 counts x
		// (five-plus).
		int[] zone = new int[21];
		for (int indiceVolee = 0; indiceVolee < seanceTir.getNombreVolee(); indiceVolee++) {
			if (seanceTir.getVolee(indiceVolee) != null && seanceTir.getVolee(indiceVolee).nombreFleche() > 0) {
				rapport += context.getString(R.string.ly_nbr_volee) + format(indiceVolee + 1) + " : ";
				voleeTriee = new Volee(seanceTir.getVolee(indiceVolee));
				// Arrows are sorted only without penalty, since getPoint and getvalueOf receive
				// the arrow's position n and order then matters.
				if (penality == 0)
					Collections.sort(voleeTriee.listeFleches);
                n = -1;
				for (Fleche f : voleeTriee) {
                    n++;
					if (!distance.contains(f.getDistance()))
						distance.add(f.getDistance());
					// cumul runs over the whole session and feeds subtotals, total and average.
					cumul += f.getPoint(seanceTir.isCompound(), n);
					// A 10 on compound is counted and shown as 9; DIXPLUS counts as 10 on compound
					// but as both X and 10 on recurve; CINQPLUS counts as both x and 5.
					switch (f.getvalueOf(seanceTir.isCompound(), n)) {
					case 10:
						if (seanceTir.isCompound()) {
							zone[9]++;
							rapport += format(9);
						} else {
							zone[10]++;
							rapport += format(10);
						}
						break;
					case Fleche.CINQPLUS:
						zone[12]++;
						zone[5]++;
						rapport += "  x ";
						break;
					case Fleche.DIXPLUS:
						if (seanceTir.isCompound()) {
							zone[10]++;
							rapport += format(10);
						} else {
							zone[11]++;
							zone[10]++;
							rapport += "  X ";
						}
						break;
					default:
						zone[(f.getvalueOf(seanceTir.isCompound(), n))]++;
						rapport += format(f.getvalueOf(seanceTir.isCompound(), n));
					}
				}
				// The end total printed comes from the end itself, not from the per-arrow sum
				// above.
				rapport += " = " + seanceTir.getVolee(indiceVolee).getPoint(seanceTir.isCompound()) + "\n\r";
				fCom = "";
				// The note line holds the end's own distance or diameter when the session's is
				// variable, plus any comment, and is printed only if something was added.
				if (Reunion.VARIABLE.equals(seance.getDistance()) && !Reunion.VARIABLE.equals(seance.getVolee(indiceVolee).getDistance()))
					fCom += " " + seanceTir.getVolee(indiceVolee).getDistance();
				if (Reunion.VARIABLE.equals(seance.getDiametre()) && !Reunion.VARIABLE.equals(seance.getVolee(indiceVolee).getDiametre()))
					fCom += " " + seanceTir.getVolee(indiceVolee).getDiametre();
                if (seanceTir.getVolee(indiceVolee).hasComment())
                    fCom += " " + seanceTir.getVolee(indiceVolee).getComment();
                if (!fCom.isEmpty())
					rapport += "   " + fCom + "\n\r";
                // Example with groupeVolee 6: 12 ends give subtotals after ends 6 and 12; 10 ends
                // give them after end 6 and, by the last-end clause, after end 10; 7 ends give
                // only one after end 6. Only non-empty ends reach this test.
                if ((groupeVolee > 0)
                        && (((indiceVolee > 0) && ((indiceVolee + 1) % groupeVolee == 0) && (seanceTir
                        .getNombreVolee() > groupeVolee)) || ((seanceTir.getNombreVolee() > groupeVolee + 1) && (indiceVolee + 1 == seanceTir
                        .getNombreVolee())))) {
					rapport += "\n\r";
					rapport += "  " + context.getString(R.string.ly_stat_liste_subtotal) + " " + (cumul - nb) + "\n\r\n\r";
					// nb keeps cumul at the last subtotal, so cumul - nb is the score since then.
					nb = cumul;
				}
			}
		}
		rapport += "\n\r";
		DecimalFormat df = new DecimalFormat("0.00");

		// Per-distance totals are listed only when arrows were shot at more than one distance.
		if (distance.size() > 1) {
			for (String d : distance) {
				nb = 0;
				for (int i = 0; i < seanceTir.getNombreVolee(); i++) {
                    // n restarts for each end and counts every arrow, matching or not, so getPoint
                    // gets the same position as in the listing.
                    n = 0;
					for (Fleche f : seanceTir.getVolee(i).listeFleches) {
						if (d.equals(f.getDistance()))
							nb += (f.getPoint(seanceTir.isCompound(), n));
                        n++;
					}
				}
				rapport += context.getString(R.string.pref_distance) + " " + d + " : " + nb + "\n\r";
			}
		}
		rapport += "\n\r";
		rapport += context.getString(R.string.ly_stat_liste_total) + " " + cumul + " / " + seanceTir.scoreMaxi() + "\n\r\n\r";
		rapport += context.getString(R.string.ly_stat_liste_nbFleche) + " " + seanceTir.getNombreFleche() + "\n\r";
		rapport += context.getString(R.string.ly_stat_liste_moyenne) + " " + df.format((float) cumul / seanceTir.getNombreFleche());

		// The zone breakdown prints x, X, then 10 down to 1, then misses under M; demo mode hides
		// the counts for 10 to 1 but not x, X or M.
		if (typeRapport == COMPLET) {
			rapport += "\n\r\n\r";
			if (zone[12] > 0)
				rapport += context.getString(R.string.ly_stat_liste_nbParCas) + "  x : " + format(zone[12]) + "\n\r";
			if (zone[11] > 0)
				rapport += context.getString(R.string.ly_stat_liste_nbParCas) + "  X  : " + format(zone[11]) + "\n\r";
			for (int i = 10; i >= 1; i--) {
				if (zone[i] > 0) {
					if (versionDemo)
						rapport += context.getString(R.string.ly_stat_liste_nbParCas) + " " + format(i) + " : " + context.getString(R.string.versionDemo) + "\n\r";
                    else
                        rapport += context.getString(R.string.ly_stat_liste_nbParCas) + " " + format(i) + " : " + format(zone[i]) + "\n\r";
                }
			}
			if (zone[0] > 0)
				rapport += context.getString(R.string.ly_stat_liste_nbParCas) + " M : " + zone[0] + "\n\r";
		}
		return rapport;
	}

	/**
	 * Right-aligns a number in three characters: 7 gives "  7", 10 gives " 10"; longer numbers
	 * keep their last three digits, so 1234 gives "234".
	 */
	private static String format(int volee) {
		String st = "       " + volee;
		return st.substring(st.length() - 3);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home taps go to the drawer toggle first and stop here.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// The shared text starts with the meeting's date, time and file name; the report is added
		// only when the session has arrows, then the closing email_texte.
		if (item.getItemId() == R.id.menuStatListEnvoi) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_sujet));

			DateFormat date = DateFormat.getDateInstance(DateFormat.LONG);
			DateFormat heure = DateFormat.getTimeInstance(DateFormat.SHORT);
			String emailTexte = "\n" + date.format(MainActivity.reunionTir.getDate()) + " " + heure.format(MainActivity.reunionTir.getDate()) + "\n\r"
					+ MainActivity.reunionTir.getFileName() + "\n\r";
			if (MainActivity.reunionTir.getSeance(encours).getNombreFleche() > 0) {
				emailTexte += "-----------------------------------------------------------------\n\r\n\r";
				emailTexte += genereRapport(this, MainActivity.reunionTir.getSeance(encours), COMPLET, versionDemo, Reunion.getRegroupement(), Reunion.getPenality()) + "\n\r\n\r";
			}
			emailTexte += getResources().getString(R.string.email_texte);
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailTexte);
			startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.email_envoi)), REQUEST_CODE);
		}

		if (item.getItemId() == R.id.menuStatListExport) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_sujet));

			DateFormat date = DateFormat.getDateInstance(DateFormat.LONG);
			DateFormat heure = DateFormat.getTimeInstance(DateFormat.SHORT);
			String emailTexte = "\n" + date.format(MainActivity.reunionTir.getDate()) + " " + heure.format(MainActivity.reunionTir.getDate()) + "\n\r"
					+ MainActivity.reunionTir.getFileName() + "\n\r";
			if (MainActivity.reunionTir.getSeance(encours).getNombreFleche() > 0) {
				FileOutputStream fOut;
				// Fixed path at the external storage root, so each export overwrites the previous
				// file.
				String cheminExport = Environment.getExternalStorageDirectory() + "/" + "export.csv";
				// Set false by any failure while creating, writing or closing the file.
				boolean exporte = true;
				try {
					File file = new File(cheminExport);
					file.createNewFile();
					fOut = new FileOutputStream(file);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					try {
						osw.write("#end;#arrow;x;y;score" + "\n\r");
					} catch (IOException e1) {
						e1.printStackTrace();
						exporte = false;
					}
					int num_fleche;
					int num_volee = 0;
					boolean compound = MainActivity.reunionTir.getSeance(encours).isCompound();
					for (Volee v_export : MainActivity.reunionTir.getSeance(encours)) {
						num_volee++;
                        num_fleche = 0;
						for (Fleche f_export : v_export) {
							try {
                                num_fleche++;
								// Ends and arrows are numbered from 1, y is written with its sign
								// flipped, and getPoint receives the compound flag and the zero-based
								// arrow index, as the report counts.
								osw.write(num_volee + ";" + num_fleche + ";" + f_export.x + ";" + (-f_export.y) + ";" + (f_export.getPoint(compound, num_fleche - 1)) + "\n\r");
							} catch (IOException e) {
								e.printStackTrace();
								exporte = false;
							}
						}
					}
					try {
						osw.close();
                        fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
						exporte = false;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					exporte = false;
				} catch (IOException e1) {
					e1.printStackTrace();
					exporte = false;
				}
				// The file is attached only when arrows were exported and written whole.
				if (exporte) {
					String filePath = "file://" + cheminExport;
					Uri uri = Uri.parse(filePath);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					// On failure the chooser still opens, with the text but no attachment.
					Toast.makeText(this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
				}
			}
			emailTexte += getResources().getString(R.string.email_texte);
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailTexte);
			startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.email_envoi)), REQUEST_CODE);
		}
		// Handled Send and Export items still fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_stat_liste, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer position is used directly as the session index; Send and Export take it too.
        encours = position;
        texteRapport.setText(genereRapport(ctx, MainActivity.reunionTir.getSeance(position), COMPLET, versionDemo, Reunion.getRegroupement(), Reunion.getPenality()));
	}
}
