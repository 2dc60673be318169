/*
 * Dialog that picks a distance from 0 to 110 in metres or yards and returns it as a fixed-width
 * string. newInstancePref reads the current value from the preference named by refDistance and
 * writes the choice back there; newInstance takes a value and a reglage tag that are passed to the
 * host activity. When the host implements NoticeDialogListener the choice goes only to it, even
 * for a preference-backed dialog; otherwise it is saved under refDist when one was given.
 */
package champ.arc.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;

public class AlertDistance extends DialogFragment {
    static final String TAG = "AlertDistance";
    private static String dialogPref;
    NoticeDialogListener mListener;
    /**
     * Starting value of the picker, replaced by the parsed argument or reset to 20 metres when
     * that cannot be read.
     */
    int distance = 20;/* valeur par defaut */

    public static AlertDistance newInstancePref(String refDistance) {
        AlertDistance frag = new AlertDistance();
        Bundle args = new Bundle();
        args.putString("refDist", refDistance);
        args.putString("reglage", null);
        // The stored value falls back to "20 m" when the preference is unset.
        args.putString("valeur", MainActivity.prefs.getString(refDistance, "20 m"));
        frag.setArguments(args);

        return frag;
    }

    public static AlertDistance newInstance(String distance, String reglage) {
        AlertDistance frag = new AlertDistance();
        Bundle args = new Bundle();
        args.putString("refDist", null);
        args.putString("reglage", reglage);
        args.putString("valeur", distance);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // listener optionnel : la valeur est alors enregistree dans les preferences
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        final String refDistance = getArguments().getString("refDist");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alertlayout = inflater.inflate(R.layout.numberpiker, null);

        AlertDialog.Builder myalerte = new AlertDialog.Builder(getActivity());
        myalerte.setView(alertlayout);

        /* picker distance */
        final RadioButton boutonMetre = (RadioButton) alertlayout.findViewById(R.id.alert_meter);
        final RadioButton boutonYard = (RadioButton) alertlayout.findViewById(R.id.alert_yard);
        final NumberPicker numPicker = (NumberPicker) alertlayout.findViewById(R.id.distancePicker);
        numPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // init valeur init
          try {
            String dis = getArguments().getString("valeur");
            // A value ending in 'm' is taken as metres and loses its last two characters, a space
            // and the unit: " 45 m" leaves " 45". Any other value is taken as yards and loses its
            // last three characters.
            if (dis.charAt(dis.length() - 1) == 'm') {
                boutonMetre.setChecked(true);
                boutonYard.setChecked(false);
                dis = dis.substring(0, dis.length() - 2);
            } else {
                boutonMetre.setChecked(false);
                boutonYard.setChecked(true);
                dis = dis.substring(0, dis.length() - 3);
            }
                  // la valeur enregistree peut commencer par des espaces d'alignement
                  distance = Integer.valueOf(dis.trim());
                  } catch (Exception e) {
                      // Any failure, including a null, too short or non-numeric value, falls back
                      // to 20 metres.
                      distance = 20;
                   boutonMetre.setChecked(true);
                   boutonYard.setChecked(false);
                    }
        Log.v(TAG, ">>" + numPicker);
        numPicker.setMinValue(0);
        numPicker.setMaxValue(110);
        numPicker.setValue(distance);

        // Create the AlertDialog object and return it
        myalerte.setTitle(getString(R.string.pref_distance));
        myalerte.setPositiveButton(R.string.dialogue_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                // Numbers are left-padded to three characters so stored values line up: 5 becomes
                // "  5 " and 45 becomes " 45 ", each followed by the unit string.
                String valeur = String.valueOf(numPicker.getValue()) + " ";
                valeur += boutonMetre.isChecked() ? getString(R.string.pref_dist_m) : getString(R.string.pref_dist_yd);
                if (numPicker.getValue() < 10)
                    valeur = " " + valeur;
                if (numPicker.getValue() < 100)
                    valeur = " " + valeur;
                  // A listener takes priority; the preference is written only when there is no
                  // listener and a key was given, and commit writes it synchronously.
                  if (mListener != null) {
                    mListener.onDialogPositiveClick(valeur, getArguments().getString("reglage"));
                } else if (refDistance != null) {
                    editor.putString(refDistance, valeur);
                    editor.commit();
                }
            }
        });

        return myalerte.create();

    }

    /**
     * The activity that creates an instance of this dialog fragment may
     * implement this interface in order to receive the chosen distance.
     */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(String valeur, String reglage);
    }
}
