/*
 * Feeds a ListView with one row per session read from a cursor: date and time with the remark,
 * points, target and bow images, then archer, other archers, diameter and distance. When built
 * with the check flag, each row also gets a checkbox. Its state is kept in a boolean array indexed
 * by cursor position and reported to the owning activity through OnCheckListener, which can read
 * it back with isChecked. setListe swaps the cursor and resets every check, so a new list always
 * starts unchecked. Item ids are the row's DATE value.
 */
package champ.arc.score;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;

/**
 * gestion de l'affiche d'un item de la liste de sélection de fichier.
 **/

public class FileAdapter extends BaseAdapter {

    /*****************************************************************************
     * déclaration de l'interface OnCheckListener qui renvoie dans FilesSelector les numéros de cases cochées
     * et renvoie également si la case est cochée ou pas
     ****************************************************************************/
    public interface OnCheckListener {
        /**
         * position is the cursor row of the checkbox and isChecked its new state, called on every
         * user change.
         */
        void onCheckListener(int position, boolean isChecked);
    }

    private static Context mContext;
    private boolean checkBox; // true si liste de fichiers modifiables (FilesSelector) sinon liste simple en lecture
    /**
     * May be null, in which case getCount returns 0 and no row is ever built.
     */
    private Cursor curseur;
    private OnCheckListener onCheckListener; // interface
    private boolean[] checked; // mémorisation du check Box

    public FileAdapter(Activity liste, Context c, Cursor cursor, boolean check) {
        mContext = c;
        curseur = cursor;
        checkBox = check;
        // The array gets one slot per cursor row so the checkbox listeners and isChecked can index
        // it by position; a null cursor gives an empty array.
        if (curseur != null)
            checked = new boolean[curseur.getCount()];
        else
            checked = new boolean[0];
        // Only a checkable list needs a listener, so a read-only list can be hosted by any
        // activity; the cast is on the activity argument.
        if (checkBox) {
            // instanciation de l'interface OnCheckListener
            try {
                onCheckListener = (OnCheckListener) liste;
            } catch (ClassCastException e) {
                throw new ClassCastException(mContext.toString() +
                        " doit implémenter onCheckListener");
            }
        }
    }

    @Override
    public int getCount() {
        return curseur != null ? curseur.getCount() : 0;
    }

    @Override
    public String getItem(int position) {
        // Always null: row data is reached through the cursor, and getItemId gives the session
        // key.
        return null;
    }

    @Override
    public long getItemId(int position) {
        curseur.moveToPosition(position);
        // The id is the row's DATE value, so ListView ids name sessions rather than positions.
        return curseur.getLong(curseur.getColumnIndex("DATE"));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(final int position, View cv, ViewGroup parent) {
        View v;
        if (cv == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (checkBox) {
                v = inflater.inflate(R.layout.detail_selection_files_check,
                        parent, false);
                CheckBox coche = (CheckBox) v.findViewById(R.id.ly_selFile_check);
                // The stored state is set before the listener exists, so restoring it does not
                // fire a callback.
                coche.setChecked(checked[position]);
                coche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checked[position] = isChecked;
                        onCheckListener.onCheckListener(position, isChecked);
                    }
                });
            } else
                v = inflater.inflate(R.layout.detail_selection_files, parent,
                        false);
        } else {
            v = cv;
            if (checkBox) {
                CheckBox coche = (CheckBox) v.findViewById(R.id.ly_selFile_check);
                // A recycled row still carries the listener bound to its old position; removing it
                // first keeps setChecked from reporting the restored state as a change to that old
                // row, then a listener for this position is attached.
                coche.setOnCheckedChangeListener(null);
                coche.setChecked(checked[position]);
                coche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checked[position] = isChecked;
                        onCheckListener.onCheckListener(position, isChecked);
                    }
                });
            }
        }
        // The cursor must sit on this row before any column below is read.
        curseur.moveToPosition(position);
        TextView date = (TextView) v.findViewById(R.id.ly_selFiles_date);
        TextView remarque = (TextView) v.findViewById(R.id.ly_selFiles_remarque);
        TextView score = (TextView) v.findViewById(R.id.ly_selFiles_score);
        ImageView cible = (ImageView) v.findViewById(R.id.ly_selFiles_image);
        ImageView compound = (ImageView) v.findViewById(R.id.ly_selFiles_compound);

        final DateFormat datef, heuref;

        datef = DateFormat.getDateInstance(DateFormat.SHORT);
        heuref = DateFormat.getTimeInstance(DateFormat.SHORT);
        long idDate = curseur.getLong(curseur.getColumnIndex("DATE"));
        // DATE is read as milliseconds and shown as short date, short time, " > ", then the
        // remark, in the default locale.
        date.setText(datef.format(idDate) + " "
                + heuref.format(idDate) + " > " + curseur.getString(curseur.getColumnIndex("REMARQUE")));

        score.setText("" + curseur.getInt(curseur.getColumnIndex("PTS")));
        cible.setBackgroundResource(CibleView.imageCible(curseur.getInt(curseur.getColumnIndex("CIBLE"))));
        compound.setBackgroundResource(CibleView.imageArc(curseur.getInt(curseur.getColumnIndex("ARC"))));

        String autre = "";
        // getColumnIndex returns -1 when the query did not select AUTRE_TIREUR, leaving no suffix;
        // a value such as "Paul" becomes " (+Paul...)", and a null value gives no suffix.
        if (curseur.getColumnIndex("AUTRE_TIREUR") != -1) { // si les autres tirreurs existent
            autre = curseur.getString(curseur.getColumnIndex("AUTRE_TIREUR"));
            if (autre != null)
                autre = " (+" + autre + "...)";
            else
                autre = "";
        }

        remarque.setText(curseur.getString(curseur.getColumnIndex("TIREUR")) +
                autre + " ; " +
                curseur.getString(curseur.getColumnIndex("DIAMETRE")) + " ; " +
                curseur.getString(curseur.getColumnIndex("DISTANCE")));

        return v;
    }

    /////////////////////////////////////////////
    public void setListe(Cursor liste) {
        // Replacing the cursor also replaces the check array with an all-false one sized to the
        // new count, then redraws the rows.
        curseur = liste;
        if (curseur != null)
            checked = new boolean[curseur.getCount()];
        else
            checked = new boolean[0];
        notifyDataSetChanged();
    }

    /////////////////////////////////////////////
    public boolean isChecked(int pos) {
        // pos must be below the row count of the current cursor.
        return checked[pos];
    }
}
