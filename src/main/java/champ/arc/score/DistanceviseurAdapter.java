package champ.arc.score;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import champ.arc.fleche.Base;

/**
 * Adapter approvisionnant la liste des distances dans la listVue du spinnerDistance
 **/

public class DistanceviseurAdapter extends BaseAdapter {
    /**
     * onModifDistanceListener
     * interface OnModifDistanceListener
     * déclaration de l'interface qui renvoie dans l'activité appelante la distance et son réglage
     **/
    public interface ModifDistanceListener {
        void onModifDistanceListener(String _distance, String _val);
    }

    private Context mContext;
    private long idTireur;
    private Cursor listeDistance;
    private DistanceviseurAdapter.ModifDistanceListener mListener;
    /** vrai pendant que l'adapter remplit une ligne : ce texte-là n'est pas une saisie */
    private boolean remplissage;

    /**
     * The context must implement ModifDistanceListener, or this constructor throws
     * ClassCastException. The distances of the shooter are read at once, so the adapter has rows
     * as soon as it exists.
     */
    public DistanceviseurAdapter(Context c, long idTireur) {
        this.idTireur = idTireur;
        mContext = c;
        listeDistance = Base.getCarac(idTireur, true); // renvoie la liste des distances d'un tireur

        // instanciation de l'interface ModifDistanceListener
        try {
            mListener = (ModifDistanceListener) c;
        } catch (ClassCastException e) {
            throw new ClassCastException(c.toString() + " must implement ModifDistanceListener");
        }
    }

    /**
     * Re-reads the distances of the same idTireur, which nothing here changes, then redraws the
     * list.
     */
    public void update() { // met à jour la liste des distances pour un nouveau tireur
        listeDistance.close();
        listeDistance = Base.getCarac(idTireur, true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row more than the cursor: the last position is always the "new distance" row, so an
        // empty cursor still gives one row.
        return listeDistance.getCount() + 1;
    }

    @Override
    public String getItem(int position) {
        // The trailing "new distance" row has no value and returns null.
        String afficheDistance = null;
        if (position < listeDistance.getCount()) {   // si il y a des indices demandant une distance existante
            listeDistance.moveToPosition(position);
            afficheDistance = listeDistance.getString(listeDistance.getColumnIndex("VAL"));
        }
        return afficheDistance;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * getView and getDropDownView both go through here, so the spinner's closed row and its
     * dropdown rows look the same.
     */
    private View getCustomView(final int position, View convert, ViewGroup parent) {
        View v = convert;
        if (v == null) { // si la vue n'est pas déjà créée
            // mContext must be an Activity here, or the cast throws.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(R.layout.detail_distance, null);
        }

        // pointeurs listeners
        final TextView distance = (TextView) v.findViewById(R.id.distance);
        final EditText val = (EditText) v.findViewById(R.id.reglage);
        final ImageButton poubelle = (ImageButton) v.findViewById(R.id.delette);

        remplissage = true;
        if (position < listeDistance.getCount()) { // si il y a des indices demandant une distance existante
            listeDistance.moveToPosition(position);
            // The first three characters of the key are dropped for display. Below, the key is
            // rebuilt as "DIS" plus the displayed text.
            String dist = listeDistance.getString(listeDistance.getColumnIndex("CAR")).substring(3);
            if (dist == null) {
                distance.setText(mContext.getString(R.string.new_distance));
                val.setEnabled(false);
            } else {
                distance.setText(dist);
                val.setEnabled(true);
            }
            val.setText(listeDistance.getString(listeDistance.getColumnIndex("VAL")));
        } else { // si c'est une nouvelle distance
            // The value field stays disabled on the "new distance" row until a distance exists for
            // it.
            distance.setText(mContext.getString(R.string.new_distance));
            val.setEnabled(false);
            val.setText("");
        }
        remplissage = false;

        // si modification du texte dans val -> mise à jour de la base
        // (une seule écoute par vue : une vue réutilisée garde la sienne)
        if (convert == null) val.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change typed in an enabled field writes the value to Base under "DIS" plus
                // the displayed distance.
                if (!remplissage && val.isEnabled()) {
                    Base.addCarac(idTireur, "DIS" + distance.getText().toString(), s.toString());
                }
            }
        });

        // si fin de modif de la valeur
        val.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done or Search, or a hardware Enter key-down, reloads the list. Returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    update();
                    handled = true;
                }
                return handled;
            }
        });

        // modif distance
        distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the activity both the distance and its current setting.
                mListener.onModifDistanceListener(distance.getText().toString(), val.getText().toString());
            }
        });

        // si demmask de poubelle -> supression distance dans base
        poubelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing null under the key is how a distance is removed. The cursor is re-read
                // right after, so the row count drops.
                Base.addCarac(idTireur, "DIS" + distance.getText().toString(), null);
                listeDistance.close();
                listeDistance = Base.getCarac(idTireur, true); // actualisation liste
                notifyDataSetChanged(); // rem : TextWatcher appelé, sans écrire
            }
        });
        return v;
    }


    /**
     * The keyboard is requested only if the view actually took focus.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) mContext.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


}
