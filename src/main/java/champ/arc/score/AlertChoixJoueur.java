package champ.arc.score;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import champ.arc.fleche.Base;

/**
 * Adds an existing archer to the current reunion; also receives archers created through
 * AlertNewTireur.
 */
public class AlertChoixJoueur extends DialogFragment implements AlertNewTireur.NewJoueurDialogListener {

  static final String TAG = "Alert_load";
  private TireurAdapter adapter;
  private Cursor listeTireur;

  public static AlertChoixJoueur newInstance() {
    return new AlertChoixJoueur();
  }



  @Override
  public AlertDialog onCreateDialog(Bundle savedInstanceState) {

    /** Instanciate an AlertDialog.Builder with its constructor */
    AlertDialog.Builder alerte = new AlertDialog.Builder(getActivity());
    alerte.setTitle(R.string.changeTireur);

    //ligne de creation de l'alerte
       LayoutInflater inflater = LayoutInflater.from(getActivity());
       View alertlayout = inflater.inflate(R.layout.alert_choix_joueur, null);
       alerte.setView(alertlayout);

    /** Text de l'Alert couplage avec le alert*/
    final EditText input = (EditText) alertlayout.findViewById(R.id.nom_seance);
    // The shared layout has the session-name field AlertReset uses; no session is created here, so
    // it is hidden.
    input.setEnabled(false);
    input.setVisibility(View.GONE);
        

    
    /** Liste des tireurs access spinner */
    final Spinner choixTireur = (Spinner) alertlayout.findViewById(R.id.spin_choix_joueur);
    // Kept as a field so the OK handler can read the row chosen in the spinner.
    listeTireur = Base.getListTireur(Base.ALL);
    adapter = new TireurAdapter(getActivity(), listeTireur,null, false);
    choixTireur.setAdapter(adapter);
    
    /** Annuler */
    alerte.setNegativeButton(R.string.dialogue_Esc, null);

    /** ajout du tireur choisi a la seance */
    alerte.setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

        // creation de la seance
        // The cursor must sit on the selected position before its columns are read by name. With
        // no shooter in the list there is none, and nothing is added.
        if (!listeTireur.moveToPosition(choixTireur.getSelectedItemPosition())) return;
        MainActivity.reunionTir.addSeance(listeTireur.getLong(listeTireur.getColumnIndex("_IDT")),
                                          listeTireur.getString(listeTireur.getColumnIndex("TIREUR")),
                                          listeTireur.getString(listeTireur.getColumnIndex("NOMARC")),
                                          listeTireur.getInt(listeTireur.getColumnIndex("ARC"))
          );

        // Set to true here, whereas AlertNewTireur and AlertReset set it to false when they
        // replace the reunion.
        MainActivity.sauvegardeOk = true;

        MainActivity.reunionTir.setPremierJoueur();

        // Affichage des infos
        MainActivity.verrouille();
        // The display is refreshed only after the reunion has been updated.
        MainActivity.setPager();
        MainActivity.setEntete();
        MainActivity.setAffichage();

        MainActivity.listeTireur.notifyDataSetChanged();

      }
    });

      alerte.setNeutralButton(R.string.dialogue_Joueur, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        // Without a session name, AlertNewTireur creates no reunion and passes the new archer to
        // its listener.
        DialogFragment newFragment = AlertNewTireur.newInstance();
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


  
  /*
   * Ajout a la seance du tireur cree par AlertNewTireur
   */
  @Override
  public void onDialogPositiveClick(long id, String nomTireur, String nomArc, int typeArc) {
    // Same steps as the OK button, for an archer just created.
    MainActivity.reunionTir.addSeance(id, nomTireur, nomArc, typeArc);

    MainActivity.sauvegardeOk = true;
    MainActivity.reunionTir.setPremierJoueur();

    // Affichage des infos
    MainActivity.verrouille();
    MainActivity.setPager();
    MainActivity.setEntete();
    MainActivity.setAffichage();

    MainActivity.listeTireur.notifyDataSetChanged();
    
  }

}
