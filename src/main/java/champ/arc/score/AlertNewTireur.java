/*
 * Dialog that records a new shooter, with a bow name and bow type, in the database through
 * Base.addTireur. What follows depends on two static fields set by the factory methods: with a
 * session name from newInstance(String), a new Reunion session is started for that shooter.
 * Without one, the host activity attached in onAttach receives the shooter through
 * NewJoueurDialogListener. Because the fields are static, the values from the last factory call
 * apply to whichever instance is shown next.
 */
package champ.arc.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import champ.arc.fleche.Base;
import champ.arc.fleche.Reunion;

public class AlertNewTireur extends DialogFragment {
    static final String TAG = "Alert_load";
    /**
     * Shared by every instance; onAttach overwrites it with the host activity, which must
     * implement the interface or attaching throws ClassCastException.
     */
    private static NewJoueurDialogListener mListener;
    private static String newSeance;

    public static AlertNewTireur newInstance() {
        AlertNewTireur frag = new AlertNewTireur();
        // Clears any session name left by an earlier newInstance(String) call, so this dialog only
        // reports the shooter.
        newSeance = null;
        return frag;
    }

    public static AlertNewTireur newInstance(String nomSeance) {
        AlertNewTireur frag = new AlertNewTireur();
        newSeance = nomSeance;
        // Cleared here but set again from the host activity when the fragment attaches; the
        // non-null newSeance is what makes OK create the session instead of calling it.
        mListener = null;
        return frag;
    }

    /*
     * The activity that creates an instance of this dialog fragment must implement this interface in order to receive
     * event callbacks.
     */
    public interface NewJoueurDialogListener {
        public void onDialogPositiveClick(long id, String nomTireur, String nomArc, int typeArc);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NewJoueurDialogListener so we can send events to the host
            mListener = (NewJoueurDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NewJoueurDialogListener");
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

        // Instanciate un AlertDialog.Builder avec son constructeur
        AlertDialog.Builder alerte = new AlertDialog.Builder(getActivity());

        // creation de l'alerte
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alertlayout = inflater.inflate(R.layout.alert_new_joueur, null);
        alerte.setView(alertlayout);

        // Text de l'Alert
        // couplage avec le alert
        final EditText name = (EditText) alertlayout.findViewById(R.id.alert_joueur_name);
        final EditText nameArc = (EditText) alertlayout.findViewById(R.id.alert_arc_name);
        final RadioButton recurve = (RadioButton) alertlayout.findViewById(R.id.classique);
        final RadioButton compound = (RadioButton) alertlayout.findViewById(R.id.compound);
        final RadioButton barebow = (RadioButton) alertlayout.findViewById(R.id.barebow);
        final RadioButton autre = (RadioButton) alertlayout.findViewById(R.id.autre);

        // ///////////////////////////////////////////////////
        // creation des listeners et paramétrage de l'alerte
        // //////////////////////////////////////////////////

        // Ok
        alerte.setTitle(getString(R.string.dialogue_Joueur)).setView(alertlayout)
                .setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // If none of the three buttons is checked the bow type stays AUTRE; the
                        // checks run in the order compound, barebow, recurve, so the last checked
                        // one wins.
                        int arc = MainActivity.AUTRE;
                        if (compound.isChecked()) {
                            arc = MainActivity.COMPOUND;
                        }
                        if (barebow.isChecked())
                            arc = MainActivity.BAREBOW;
                        if (recurve.isChecked()) {
                            arc = MainActivity.RECURVE;
                        }

                        // ajout du tireur dans la liste des joueurs
                        long id = Base.addTireur(name.getText().toString(), arc, nameArc.getText().toString());
                        // creation d'une nouvelle seance si demandee
                        if (newSeance != null) {
                            creatSeance(newSeance, id, name.getText().toString(), nameArc.getText().toString(), arc);
                        } else {
                            if (mListener != null) {
                                mListener.onDialogPositiveClick(id, name.getText().toString(), nameArc.getText()
                                        .toString(), arc);
                            }
                        }
                        InputMethodManager imm;

                        // The keyboard is hidden after the OK handling, using the bow name field's
                        // window token.
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameArc.getWindowToken(), 0);
                    }
                }).setNeutralButton(R.string.dialogue_Esc, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        return alerte.create();

    }

    private void creatSeance(String newSeance, long id, String nomTireur, String nomArc, int typeArc) {
        // Read from the session about to be replaced, so the new session keeps its target type.
        int type = MainActivity.reunionTir.getTypeCible();

        Log.v(TAG, "nouvelle seance/nouveau tirerur");
        // Volley, downgrade, tue and blesse settings come from preferences with the shown
        // defaults; a non-numeric value makes Integer.valueOf throw NumberFormatException before
        // the session is replaced.
        MainActivity.reunionTir = new Reunion(
                type,
                newSeance,
                id,
                nomTireur,
                nomArc,
                typeArc,
                Integer.valueOf(MainActivity.prefs.getString("prefVolee", "0")),
                Integer.valueOf(MainActivity.prefs.getString("pref_downgrade", "0")),
                Integer.valueOf(MainActivity.prefs.getString("pref_tue", "20")),
                Integer.valueOf(MainActivity.prefs.getString("pref_blesse", "15"))

                );


        SharedPreferences.Editor editor = MainActivity.prefs.edit();
        // Session name saved under pref_rq; commit writes it synchronously.
        editor.putString("pref_rq", newSeance);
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
        // The title is read from the new session, so this must follow the assignment above.
        MainActivity.actionBar.setTitle(MainActivity.reunionTir.getFileName());
    }
}
