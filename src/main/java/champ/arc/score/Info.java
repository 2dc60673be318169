/*
 * Shows the information screen, lets the user rate the app, and moves the app's database file
 * between private storage and a "Score" folder on external storage. onCreate sets the demo title,
 * the action bar logo and the rate button. The options menu drives import and export, and both go
 * through copyFichier, which closes the shared Base before copying and reopens it afterwards. A
 * version name containing "99" switches the screen to the alternate store: the barcode image is
 * hidden and the rate button opens a web store page instead of the market scheme.
 */
package champ.arc.score;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import champ.arc.fleche.Base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Info extends AppCompatActivity {
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);

		TextView titre = (TextView) findViewById(R.id.lyInfoVersion);

		// In the demo build the version title text is replaced by the demo string.
		if (MainActivity.VERSION_DEMO) {
			titre.setText(R.string.versionDemo);
		}

		// Activer les icônes dans la barre titre
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.ic_launcher_score);

		// Masquer l'image QRCODE en fonction de la version (pour amazon)
		PackageInfo pInfo;
		// The lookup is for this app's own package, so NameNotFoundException is only logged and
		// the barcode stays visible.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pInfo.versionName.contains("99")) {
				findViewById(R.id.lyInfoBarcode).setVisibility(View.INVISIBLE);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Attacher le bouton d'évaluation
		Button rate = (Button) findViewById(R.id.lyInfoRate);
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start Google play store
				String appPackageName = getApplicationContext().getPackageName(); // Get com.package.name
				// The default target uses the market: scheme, which an installed store app
				// handles.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				// Confirm version
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					// This is the same "99" test as in onCreate; on a match the intent is replaced
					// and the barcode image is swapped for the launcher icon.
					if (pInfo.versionName.contains("99")) {
						marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName));
						((ImageView) findViewById(R.id.lyInfoBarcode)).setImageResource(R.drawable.ic_launcher_score);
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				// NO_HISTORY keeps the store page off the back stack once the user leaves it, and
				// NEW_DOCUMENT opens it as its own recents entry.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				// If no activity can handle the URI, the click only logs the exception.
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					// Aucune application pour ouvrir le lien
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies src over dst and returns true only if every read and write succeeded. Base is closed
	 * first so the database file is not held open while it is read or overwritten. It is reopened
	 * whatever the outcome, so callers find it open again.
	 */
	private boolean copyFichier(File src, File dst) {
		boolean retour = false;
		// Fermer la BDD pour pouvoir la transférer
		Base.fermer();

		// Copie la base de donnée
		try {
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				inStream = new FileInputStream(src);
				outStream = new FileOutputStream(dst);
				// Each read may fill fewer than 512 kB, notably the last one, so only length bytes
				// are written each time.
				byte[] buffer = new byte[512 * 1024]; // 512kB
				int length;
				// copy the file content in bytes
				while ((length = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}
			} finally {
				// Fermer les tuyaux
				try {
					if (outStream != null) {
						outStream.close();
					}
				} finally {
					if (inStream != null) {
						inStream.close();
					}
				}
			}
			retour = true;
		} catch (IOException exceptionES) {
			exceptionES.printStackTrace();
		}

		// Réouvrir la BDD
		Base.ouvrir();

		return retour;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On créé l'objet menu inflater afin de lire le fichier XML menu
		MenuInflater menuInflater = getMenuInflater();
		// On place le menu XML dans l'objet menu passé en paramètre de la méthode
		menuInflater.inflate(R.menu.menu_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both paths are built for every menu item, and the Score folder is created even when an
		// unrelated item is chosen.
		File fichierBase = getDatabasePath("scorearc.db");
		File fileDir = new File(Environment.getExternalStorageDirectory(), "Score");
		if (!fileDir.exists())
			fileDir.mkdirs();
		File fichierExport = new File(fileDir, "baseDonneScoreArc.db");
		boolean resultat = false;

		// Réaliser l'action de l'item sélectionné
		if (item.getItemId() == R.id.menuImportBDD) {
			// Construction de la boite de dialogue
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// Import overwrites the live database, so it waits for confirmation; the copy runs in
			// the positive button's listener, after this method has already returned.
			alertDialogBuilder
					.setMessage(R.string.info_import_bdd)
					.setCancelable(true)
					.setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							File fileDir = new File(Environment.getExternalStorageDirectory(), "Score");
							File fichierImport = new File(fileDir, "baseDonneScoreArc.db");
							if (!copyFichier(fichierImport, getDatabasePath("scorearc.db"))) {
								Toast.makeText(Info.this, R.string.mes_erreur_sd, Toast.LENGTH_LONG).show();
							}
						}
					})
					.setNegativeButton(R.string.dialogue_Esc, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		// Export runs at once with no confirmation; only success shows a message, and a failed
		// copy stays silent.
		if (item.getItemId() == R.id.menuExportBDD) {
			resultat = copyFichier(fichierBase, fichierExport);
			if (resultat) {
				Toast.makeText(this, R.string.info_export_bdd, Toast.LENGTH_LONG).show();
			}
			return true;
		}
		// Every item other than export, including import, is reported as not handled here.
		return false;
	}
}
