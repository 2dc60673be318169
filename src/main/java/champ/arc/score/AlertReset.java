/*
 * Dialog that replaces the current session with a new one: the user types a session name and picks
 * an existing shooter from a spinner filled from a database cursor. OK builds a new Reunion with
 * that shooter, keeping the old target type and taking its other settings from preferences, then
 * refreshes the main screen. The neutral button instead opens AlertNewTireur with the typed name,
 * which creates the shooter and then the session itself. The cursor opened here is read by the
 * spinner and the OK handler and closed in onDestroy.
 */
package champ.arc.score;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import champ.arc.fleche.Base;
import champ.arc.fleche.Reunion;

public class AlertReset extends DialogFragment {

  static final String TAG = "Alert_load";
  private TireurAdapter adapter;
  private Cursor listeTireur;
  private String valeurInput;

  public static AlertReset newInstance() {
    return new AlertReset();
  }



  @Override
  public AlertDialog onCreateDialog(Bundle savedInstanceState) {

    /** Instanciate an AlertDialog.Builder with its constructor */
    AlertDialog.Builder alerte = new AlertDialog.Builder(getActivity());
    alerte.setTitle(R.string.supress_tout);

    //ligne de creation de l'alerte
       LayoutInflater inflater = LayoutInflater.from(getActivity());
       // Same layout as the shooter choice dialog; here the nom_seance field stays visible and
       // supplies the session name.
       View alertlayout = inflater.inflate(R.layout.alert_choix_joueur, null);
       alerte.setView(alertlayout);

    /** Text de l'Alert couplage avec le alert*/
    final EditText input = (EditText) alertlayout.findViewById(R.id.nom_seance);
        

    
    /** Liste des tireurs access spinner */
    final Spinner choixTireur = (Spinner) alertlayout.findViewById(R.id.spin_choix_joueur);
    // Cursor over every shooter; the spinner adapter reads it directly, so it has to stay open
    // while the dialog shows.
    listeTireur = Base.getListTireur(Base.ALL);
    adapter = new TireurAdapter(getActivity(), listeTireur, null, false);
    choixTireur.setAdapter(adapter);
    
    /** Annuler */
    alerte.setNegativeButton(R.string.dialogue_Esc, null);

    alerte.setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

        // Read before reunionTir is replaced, so the new session keeps the current target type.
        int type = MainActivity.reunionTir.getTypeCible();
        Log.v("alert", "pos"+choixTireur.getSelectedItemPosition());
        // The cursor has to sit on the selected row before its columns are read. With no shooter
        // in the list there is none, and no session is made.
        if (!listeTireur.moveToPosition(choixTireur.getSelectedItemPosition())) return;
        Log.v("alert", "nom:"+listeTireur.getString(listeTireur.getColumnIndex("TIREUR")));
        // Shooter values come from the _IDT, TIREUR, NOMARC and ARC columns; the numeric settings
        // go through Integer.valueOf, which throws NumberFormatException on a non-numeric
        // preference.
        MainActivity.reunionTir = new Reunion(type, 
                                              input.getText().toString(), 
                                              listeTireur.getLong(listeTireur.getColumnIndex("_IDT")),
                                              listeTireur.getString(listeTireur.getColumnIndex("TIREUR")),
                                              listeTireur.getString(listeTireur.getColumnIndex("NOMARC")),
                                              listeTireur.getInt(listeTireur.getColumnIndex("ARC")),
                                              Integer.valueOf(MainActivity.prefs.getString("prefVolee", "0")),
                                              Integer.valueOf(MainActivity.prefs.getString("pref_downgrade", "0")),
                                              Integer.valueOf(MainActivity.prefs.getString("pref_tue", "20")),
                                              Integer.valueOf(MainActivity.prefs.getString("pref_blesse", "15")));

        SharedPreferences.Editor editor = MainActivity.prefs.edit();
        // The typed name is stored under pref_rq, the same key AlertNewTireur writes.
        editor.putString("pref_rq", input.getText().toString());
        editor.commit();

        // The new session starts marked as not saved.
        MainActivity.sauvegardeOk = false;

        MainActivity.reunionTir.setPremierJoueur();

        // Affichage des infos
        MainActivity.verrouille();
        MainActivity.listeTireur.notifyDataSetChanged();
        MainActivity.setPager();
        MainActivity.setEntete();
        MainActivity.setAffichage();
        // The title comes from the new session, so it has to follow the assignment.
        MainActivity.actionBar.setTitle(MainActivity.reunionTir.getFileName());
        InputMethodManager imm;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        
      }
    });
      
      alerte.setNeutralButton(R.string.dialogue_Joueur, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               valeurInput = input.getText().toString();
               // The typed name is handed over so the new-shooter dialog builds the session; this
               // dialog's OK handler does not run on this path.
               DialogFragment newFragment = AlertNewTireur.newInstance(input.getText().toString());
               newFragment.show(getFragmentManager(), "NEWTIREUR");
           }
       });
         
    return alerte.create();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The shooter list is read until the dialog is gone.
    if (listeTireur != null) listeTireur.close();
  }


}
