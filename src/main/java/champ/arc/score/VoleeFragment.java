/*
 * Shows one end of the current shooter's session as a pager page: the target face with its
 * impacts, a score line, and spinners for face type, diameter and distance. onCreate reads the
 * page index from the arguments and keeps the session that is current at that moment. onCreateView
 * wires the spinners and the touch listener, then calls setSpinners and setAffichageScore. In
 * modification mode a touch either picks an animal or moves a reticle and adds an arrow on lift.
 * The static distanceChoisie is shared by every page, so a distance picked on one page carries
 * over to the next.
 */
package champ.arc.score;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

/**
 * Page d'une volée : la cible et ses impacts, la ligne de score, le choix de la cible, du diamètre
 * et de la distance. En mode modification, toucher la cible place une flèche.
 */
public class VoleeFragment extends Fragment {

    /** distance choisie : elle reste choisie pour les volées suivantes */
    private static String distanceChoisie;

    /**
     * Index of the end in the session, which is also the page position; getVolee(index) can give
     * null on the page after the last end, and the code checks for that.
     */
    private int index;
    /**
     * Kept from onCreate; ViewVoleeAdapter.getItemPosition compares it by identity with the
     * current session to decide whether this page must be rebuilt.
     */
    private Seance seance;
    private CibleView cible;
    private TextView score;
    private Spinner choixCible;
    private Spinner choixDiametre;
    private Spinner choixDistance;
    /**
     * Holds the codes for the labels of R.array.typesCible, so position i holds the code of label
     * i; onItemSelected parses it with Integer.valueOf.
     */
    private String[] codesCible;
    private String[] diametres;
    /**
     * Filled again by each setSpinners call; touche reads it at the spinner's selected position,
     * so it must be set before any touch arrives.
     */
    private String[] distances;
    /** positions mises par setSpinners : seul un autre choix vient de l'utilisateur */
    private int posCible, posDiametre, posDistance;

    /**
     * The index travels in the arguments so that FragmentStatePagerAdapter can recreate the
     * fragment with it.
     */
    public static VoleeFragment newInstance(int index) {
        VoleeFragment fragment = new VoleeFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt("index");
        seance = MainActivity.reunionTir.getSeance();
    }

    /**
     * La séance affichée par cette page
     */
    public Seance getSeance() {
        return seance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vue = inflater.inflate(R.layout.volee, container, false);
        cible = (CibleView) vue.findViewById(R.id.cibleprincipale);
        score = (TextView) vue.findViewById(R.id.volee_score);
        choixCible = (Spinner) vue.findViewById(R.id.volee_cible);
        choixDiametre = (Spinner) vue.findViewById(R.id.volee_diametre);
        choixDistance = (Spinner) vue.findViewById(R.id.volee_distance);
        // les choix viennent de la volée (setSpinners), pas de l'état d'une ancienne page
        choixCible.setSaveEnabled(false);
        choixDiametre.setSaveEnabled(false);
        choixDistance.setSaveEnabled(false);

        codesCible = getResources().getStringArray(R.array.typesCible_values);
        diametres = getResources().getStringArray(R.array.diametres);
        choixCible.setAdapter(liste(getResources().getStringArray(R.array.typesCible)));
        choixDiametre.setAdapter(liste(diametres));
        // One listener serves all three spinners and tells them apart by comparing parent with
        // each field.
        choixCible.setOnItemSelectedListener(choix);
        choixDiametre.setOnItemSelectedListener(choix);
        choixDistance.setOnItemSelectedListener(choix);

        cible.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touche(event);
            }
        });

        // setSpinners runs first: it fills distances and may give the end a default diameter
        // before the face and score are drawn.
        setSpinners();
        setAffichageScore();
        return vue;
    }

    private ArrayAdapter<String> liste(String[] valeurs) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, valeurs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Toucher de la cible : rien en mode verrouillé ; choix de l'animal sur une cible 3D ou 2D
     * sans animal ; sinon le réticule suit le doigt et la flèche est placée quand il se lève.
     */
    private boolean touche(MotionEvent event) {
        Volee volee = seance.getVolee(index);
        // Returning false leaves the event unconsumed in locked mode, or when there is no end to
        // mark.
        if (MainActivity.mode != MainActivity.MODIF || volee == null) {
            return false;
        }
        boolean compound = seance.isCompound();
        int type = volee.getTypeCible();
        // An animal code of 0 means no animal is chosen yet; the face then acts as a menu, and
        // only the lift picks from it. Every event is consumed, so no arrow can be placed until an
        // animal exists.
        if ((type == CibleView.IMAGE_3D || type == CibleView.IMAGE_2D) && volee.getTypeCible3D() == 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int animal = cible.getMenu(event.getX(), event.getY());
                // getMenu returns an animal code above 0 only when the lift lands on a menu entry;
                // any other value leaves the end unchanged.
                if (animal > 0) {
                    volee.setTypeCible3D(animal);
                    if (type == CibleView.IMAGE_3D) {
                        cible.setType3D(animal, compound);
                    } else {
                        cible.setType2D(animal, compound);
                    }
                    cible.dessineImpact(volee);
                    MainActivity.sauvegardeOk = false;
                }
            }
            return true;
        }
        // Pixel coordinates are turned into target units here, and those units are what the arrow
        // stores.
        int x = cible.getPointX(event.getX());
        int y = cible.getPointY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                cible.reticule(x, y, true, compound, volee.nombreFleche());
                break;
            // On lift, the reticle is drawn one last time with false. The arrow then gets its
            // score from the face at the same point, along with the distance now selected in the
            // spinner.
            case MotionEvent.ACTION_UP:
                cible.reticule(x, y, false, compound, volee.nombreFleche());
                MainActivity.reunionTir.getSeance().addFleche(new Fleche(x, y, cible.getScore(x, y),
                        distances[choixDistance.getSelectedItemPosition()]));
                MainActivity.sauvegardeOk = false;
                setAffichageScore();
                break;
            default:
                break;
        }
        return true;
    }

    private final AdapterView.OnItemSelectedListener choix = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Volee volee = seance.getVolee(index);
            // Positions recorded by setSpinners make the callback for a programmatic selection a
            // no-op. For example, if setSpinners selects 2, the later onItemSelected(…, 2, …) is
            // ignored, and only a user pick of another position applies.
            if (parent == choixCible && position != posCible) {
                posCible = position;
                int type = Integer.valueOf(codesCible[position]);
                if (volee != null) {
                    volee.setTypeCible(type);
                }
                // A new face type is also written to the session and the meeting, so ends created
                // later start with it.
                seance.setTypeCible(type);
                MainActivity.reunionTir.setTypeCible(type);
                MainActivity.sauvegardeOk = false;
                setAffichageScore();
            } else if (parent == choixDiametre && position != posDiametre && volee != null) {
                posDiametre = position;
                volee.setDiametre(diametres[position]);
                MainActivity.sauvegardeOk = false;
            } else if (parent == choixDistance && position != posDistance) {
                // A distance pick only sets the shared distanceChoisie; arrows take the spinner's
                // distance when they are placed.
                posDistance = position;
                distanceChoisie = distances[position];
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Redessine la cible et la ligne de score
     */
    public void setAffichageScore() {
        // Returns early when the view has not been created yet, because this public method can be
        // called before onCreateView.
        if (score == null) {
            return;
        }
        Volee volee = seance.getVolee(index);
        boolean compound = seance.isCompound();
        // With an end, the line becomes "end number (index + 1): arrows" above the session total;
        // index 0 shows as end 1.
        String ligne = getString(R.string.ly_stat_liste_total) + " " + seance.getScore();
        if (volee != null) {
            cible.setType(volee.getTypeCible(), volee.getTypeCible3D(), compound);
            cible.dessineImpact(volee);
            ligne = getString(R.string.ly_nbr_volee) + " " + (index + 1) + " :" + volee.toString(-1, compound) + "\n" + ligne;
        } else {
            // Without an end, the face follows the session's type, and no animal is set.
            cible.setType(seance.getTypeCible(), compound);
        }
        score.setText(ligne);
    }

    /**
     * Met les choix aux valeurs de la volée ; une volée sans distance montre la distance choisie.
     */
    public void setSpinners() {
        // Does nothing before onCreateView has bound the spinners.
        if (choixCible == null) {
            return;
        }
        Volee volee = seance.getVolee(index);
        distances = MainActivity.getListeDistance();
        choixDistance.setAdapter(liste(distances));
        int type = volee != null ? volee.getTypeCible() : seance.getTypeCible();
        // Precedence for the shown distance is the end's own distance, then the shared
        // distanceChoisie, then the first list entry (position 0, below).
        String distance = volee != null && volee.getDistance() != null ? volee.getDistance() : distanceChoisie;
        posCible = MainActivity.cherche(codesCible, String.valueOf(type));
        String diametre = volee != null ? volee.getDiametre() : seance.getDiametre();
        // sans diamètre : Ø122, comme Seance.getDiametreCm ; la volée prend le diamètre montré
        posDiametre = MainActivity.cherche(diametres, diametre == null ? "Ø122" : diametre);
        // An end stored with no diameter is given the diameter now shown, so the model and the
        // spinner agree.
        if (volee != null && volee.getDiametre() == null) {
            volee.setDiametre(diametres[posDiametre]);
        }
        posDistance = distance == null ? 0 : MainActivity.cherche(distances, distance);
        // The positions are stored before setSelection, so the listener callbacks that follow find
        // them unchanged and write nothing back.
        choixCible.setSelection(posCible);
        choixDiametre.setSelection(posDiametre);
        choixDistance.setSelection(posDistance);
    }
}
