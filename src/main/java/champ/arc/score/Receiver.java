/*
 * Receives text shared by other apps through ACTION_SEND and saves it as a file in the Score
 * folder on external storage, then finishes without showing a screen. Only the text/plain type is
 * handled; any other intent just ends the activity.
 */
package champ.arc.score;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Receiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		File dataFile;
		int i;

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				// Réception d'un texte partagé
				Log.v("receiver", "msg" + intent.getStringExtra(Intent.EXTRA_TEXT) + "*fin*");

				File rootPath = new File(Environment.getExternalStorageDirectory(), "Score");
				if (!rootPath.exists()) {
					rootPath.mkdirs();
				}

				// Trouver un nom de fichier libre
				dataFile = new File(rootPath, "result.txt");
				i = 0;
				while (dataFile.exists()) {
					dataFile = new File(rootPath, "result" + i + ".txt");
					i++;
				}
				// Vérifier que la carte SD est montée
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(Receiver.this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
					finish();
					return;
				} else {
					try (FileOutputStream mOutput = new FileOutputStream(dataFile, false)) {
						// Écrire le sujet puis le texte
						String sujet = intent.getStringExtra(Intent.EXTRA_SUBJECT);
						if (sujet != null) {
							// A missing subject or text is skipped, but the CRLF pair is always
							// written, so the file can start with blank lines. getBytes uses the
							// platform default charset.
							mOutput.write(sujet.getBytes());
						}
						mOutput.write("\r\n\r\n".getBytes()); // new line
						String texte = intent.getStringExtra(Intent.EXTRA_TEXT);
						if (texte != null) {
							mOutput.write(texte.getBytes());
						}
						// Close the file
						mOutput.flush();
						mOutput.close();

						// Afficher le toast de succès de l'enregistrement
						Toast.makeText(Receiver.this, R.string.mes_save_OK, Toast.LENGTH_SHORT).show();
					} catch (FileNotFoundException e) {
						Toast.makeText(Receiver.this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(Receiver.this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		}
		finish();
	}
}
