package champ.arc.score;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Liste des tireurs des menus coulissants et des spinners.
 * <p>
 * Avec reunion vrai, les tireurs de MainActivity.reunionTir tels qu'ils sont à chaque
 * rafraîchissement ; sinon la colonne TIREUR du curseur, une ligne par ligne du curseur. Le
 * complément, s'il existe, fait une ligne de plus après les tireurs, à la position add_joueur.
 */
public class TireurAdapter extends BaseAdapter {

    /** position de la ligne du complément (-1 sans complément) */
    public int add_joueur = -1;

    private final Context ctx;
    private final String complement;
    private final boolean reunion;
    private Cursor curseur;
    private String[] noms;

    public TireurAdapter(Context context, Cursor cursor, String complement, boolean reunion) {
        ctx = context;
        curseur = cursor;
        this.complement = complement;
        this.reunion = reunion;
        lisNoms();
    }

    /**
     * Change de curseur et rafraîchit la liste
     */
    public void update(Cursor cursor) {
        curseur = cursor;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        lisNoms();
        super.notifyDataSetChanged();
    }

    /**
     * Relit les noms ; la position du curseur, que les appelants lisent, est rendue telle quelle.
     */
    private void lisNoms() {
        if (reunion) {
            noms = MainActivity.reunionTir.getAllName(complement);
            add_joueur = complement == null ? -1 : MainActivity.reunionTir.getNombreTireur();
            return;
        }
        int nombre = curseur == null ? 0 : curseur.getCount();
        noms = new String[complement == null ? nombre : nombre + 1];
        if (curseur != null) {
            int position = curseur.getPosition();
            for (int i = 0; i < nombre; i++) {
                curseur.moveToPosition(i);
                noms[i] = curseur.getString(curseur.getColumnIndex("TIREUR"));
            }
            curseur.moveToPosition(position);
        }
        if (complement != null) {
            noms[nombre] = complement;
        }
        add_joueur = complement == null ? -1 : nombre;
    }

    @Override
    public int getCount() {
        return noms.length;
    }

    @Override
    public String getItem(int position) {
        return noms[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView ligne = (TextView) convertView;
        if (ligne == null) {
            ligne = (TextView) LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ligne.setText(noms[position]);
        return ligne;
    }
}
