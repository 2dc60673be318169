/*
 * Shows the stored sessions so one can be opened, the list sorted, or several deleted. Tapping a
 * row returns that session's DATE to the caller as the "fichier" extra and closes the screen.
 * Checking rows through FileAdapter's callback swaps the ViewSwitcher from the sort bar to the
 * delete bar and counts the selection. Each of the four sort buttons reloads listeReunion from
 * Base in the order held in ordre and hands it to the adapter, which clears the checks. Confirming
 * a delete removes every checked session from Base and rebuilds MainActivity's current session and
 * display if needed, then reloads the list.
 */
package champ.arc.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import champ.arc.fleche.Base;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FilesSelector extends Activity implements FileAdapter.OnCheckListener {

    private static final String TAG = "File Selector";
    private ListView listViewFichier;
    private FileAdapter adapter;
    private Cursor listeReunion;
    private ViewSwitcher viewSwitcher;
    /**
     * Current Base sort constant; a second click on the same button reads it to flip direction,
     * and the list is reloaded in this order after a delete.
     */
    private int ordre;
    /**
     * Count of checked rows, kept by onCheckListener; it has to agree with the adapter's check
     * array, which is why it goes back to 0 when the list is reloaded after a delete.
     */
    private int nbSelection = 0;
    ArrayList<HashMap<String, String>> listItem;

    final String CIBLE = "im";
    final String DATE = "dt";
    final String REMARQUE = "rq";
    final String FILE = "fl";
    final String COMPOUND = "arc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_files);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.ly_sel_file_viewSwitcher);
        // The switcher holds the sort bar and the delete bar, and showNext toggles between them;
        // the sort bar is made visible at start.
        if (viewSwitcher.getCurrentView() != findViewById(R.id.ly_selfile_tri)) {
            viewSwitcher.showNext();
            nbSelection = 0;
        }
        String state = Environment.getExternalStorageState();
        // The list is only built when external storage is mounted; otherwise a message is shown
        // and the screen closes.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            listViewFichier = (ListView) findViewById(R.id.ly_selfile_lisView);
            // Starts in descending date order, the order the date button gives on its second
            // click.
            ordre = Base.ORDRE_DATE_DES;
            listeReunion = Base.getListeSeances(ordre); // récupère la liste ordonnée des Seances
            // The activity is both the check listener and the context, and true turns on the
            // checkboxes.
            adapter = new FileAdapter(this, this, listeReunion, true);
            listViewFichier.setAdapter(adapter);
            listViewFichier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match cursor rows one for one, so the clicked row's DATE
                    // identifies the session sent back to the caller.
                    listeReunion.moveToPosition(position);
                    getIntent().putExtra("fichier", listeReunion.getLong(listeReunion.getColumnIndex("DATE")));
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });

            final Button triByDate = (Button) findViewById(R.id.ly_selfile_by_date);
            final Button triByCible = (Button) findViewById(R.id.ly_selfile_by_cible);
            final Button triByRq = (Button) findViewById(R.id.ly_selfile_by_rq);
            final Button triByName = (Button) findViewById(R.id.ly_selfile_by_name);

            // clic sur le bouton tri par Name
            triByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any click while another order is active sets ascending with the down icon; a
                    // click while ascending switches to descending with the up icon, and the next
                    // goes back to ascending. The other three buttons get the off icon.
                    if (ordre != Base.ORDRE_TIREUR_ASC) {
                        ordre = Base.ORDRE_TIREUR_ASC;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        triByName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_bas));
                    } else {
                        ordre = Base.ORDRE_TIREUR_DESC;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        triByName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_haut));
                    }
                    triByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByRq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByCible.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                }
            });

            // clic sur le bouton tri par Cible
            triByCible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the name button, by target.
                    if (ordre != Base.ORDRE_CIBLE_ASC) {
                        ordre = Base.ORDRE_CIBLE_ASC;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        listViewFichier.setAdapter(adapter);
                        triByCible.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_bas));
                    } else {
                        ordre = Base.ORDRE_CIBLE_DES;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        listViewFichier.setAdapter(adapter);
                        triByCible.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_haut));
                    }
                    triByName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByRq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                }
            });

            // si clic sur le bouton tri par date
            triByDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Since the screen opens in descending date order, the first click here gives
                    // ascending.
                    if (ordre != Base.ORDRE_DATE_ASC) {
                        ordre = Base.ORDRE_DATE_ASC;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        listViewFichier.setAdapter(adapter);
                        triByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_bas));
                    } else {
                        ordre = Base.ORDRE_DATE_DES;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        triByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_haut));
                    }
                    triByCible.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByRq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                }
            });

            // si clic sur le button tri remarque
            triByRq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle again, by remark.
                    if (ordre != Base.ORDRE_RQ_ASC) {
                        ordre = Base.ORDRE_RQ_ASC;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        listViewFichier.setAdapter(adapter);
                        triByRq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_bas));
                    } else {
                        ordre = Base.ORDRE_RQ_DES;
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        listViewFichier.setAdapter(adapter);
                        triByRq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                getResources().getDrawable(R.drawable.ic_but_tri_haut));
                    }
                    triByDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByCible.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                    triByName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.ic_but_tri_off));
                }
            });

        } else {
            Toast.makeText(this, R.string.mes_erreur_sd, Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    @Override
    public void onCheckListener(final int position, boolean isChecked) { // détermine si la ou les sélections sont OK
        // Any check change shows the delete bar; when it is already showing, nothing toggles.
        if (viewSwitcher.getCurrentView() != findViewById(R.id.ly_selfile_del))
            viewSwitcher.showNext();
        if (isChecked)
            nbSelection++;
        else
            nbSelection--; // compte le nombre de séances sélectionnées
        // pos carries either the index of the only checked row or minus the count, so one value
        // serves the dialog. Example: rows 2 and 5 checked gives nbSelection 2 and pos -2, and the
        // dialog shows quantity 2; unchecking row 5 gives nbSelection 1, the loop finds row 2, and
        // pos is 2.
        int pos = 0;
        if (nbSelection == 1) {
            // la seule ligne encore cochée, pas forcément celle qui vient de changer
            for (int i = 0; i < listeReunion.getCount(); i++) if (adapter.isChecked(i)) pos = i;
        } else pos = -nbSelection;
        final int finalPos = pos;
        final boolean uneSeule = nbSelection == 1; // une seule séance : affichage de son détail
        // The listener is replaced on each change, so it always captures the latest finalPos and
        // uneSeule.
        findViewById(R.id.ly_selfile_supress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alerte = new AlertDialog.Builder(FilesSelector.this);
                alerte.setTitle(R.string.ly_sel_fichier_Confirmation);
                if (uneSeule) {
                    // With a single selection the dialog shows that session's long date, archer
                    // and remark; otherwise -finalPos restores the count for the plural text.
                    listeReunion.moveToPosition(finalPos);
                    DateFormat datef = DateFormat.getDateInstance(DateFormat.LONG);
                    alerte.setMessage(datef.format(listeReunion.getLong(listeReunion.getColumnIndex("DATE"))) + "\n" +
                            listeReunion.getString(listeReunion.getColumnIndex("TIREUR")) + "\n" +
                            listeReunion.getString(listeReunion.getColumnIndex("REMARQUE")));
                } else
                    alerte.setMessage(getResources().getQuantityString(R.plurals.dialogue_selection, -finalPos, -finalPos));
                alerte.setNegativeButton(R.string.dialogue_Esc, null);
                alerte.setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Every row is scanned, because the adapter's check array is indexed by
                        // the same cursor positions.
                        for (int i = 0; i < listeReunion.getCount(); i++)
                            if (adapter.isChecked(i)) {
                                // If the session held in memory has the deleted DATE, it is
                                // dropped so it is rebuilt below.
                                listeReunion.moveToPosition(i); // supression de la base de la séance
                                // si la séance est en mémoire -> supression
                                if (MainActivity.reunionTir != null)
                                    if (listeReunion.getLong(listeReunion.getColumnIndex("DATE")) == MainActivity.reunionTir.getDateMillis())
                                        MainActivity.reunionTir = null;
                                // Each session is deleted by both its DATE and its _ID.
                                Base.deleteSeance(listeReunion.getLong(listeReunion.getColumnIndex("DATE")), listeReunion.getLong(listeReunion.getColumnIndex("_ID")));
                            }
                        // The in-memory session was deleted: the most recent remaining one is
                        // loaded with its preferences, or a new session is created when none is
                        // left.
                        if (MainActivity.reunionTir == null) {
                            MainActivity.reunionTir = Base.restoreLastSeance();
                            if (MainActivity.reunionTir == null) {
                                // plus aucune séance : une nouvelle, comme au premier lancement
                                MainActivity.reunionTir = MainActivity.nouvelleReunion();
                            } else {
                                MainActivity.restituePreferences(MainActivity.reunionTir.getDateMillis());
                            }
                            // MainActivity's static screen is then rebuilt: first player selected,
                            // lock applied, archer list, pager, header and display refreshed,
                            // title set to the session's file name.
                            MainActivity.reunionTir.setPremierJoueur(); // sélectionne le 1er jouueur
                            MainActivity.verrouille();
                            MainActivity.listeTireur.notifyDataSetChanged();
                            MainActivity.setPager();
                            MainActivity.setEntete();
                            MainActivity.setAffichage();
                            MainActivity.actionBar.setTitle(MainActivity.reunionTir.getFileName());
                        }
                        // Reloading in the current order resets every check, matching nbSelection
                        // back to 0, and showNext returns to the sort bar.
                        listeReunion = Base.getListeSeances(ordre);
                        adapter.setListe(listeReunion);
                        nbSelection = 0;
                        viewSwitcher.showNext();
                        listViewFichier.setAdapter(adapter);
                    }
                });
                alerte.show();
            }
        });
        // The last box was unchecked, so the sort bar comes back.
        if (nbSelection == 0) {
            viewSwitcher.showNext();
        }
        TextView tv = (TextView) findViewById(R.id.ly_selfile_selection);

        // The selection count is shown with the plural form matching nbSelection.
        tv.setText(getResources().getQuantityString(R.plurals.dialogue_selection, nbSelection,
                nbSelection));

    }
}
