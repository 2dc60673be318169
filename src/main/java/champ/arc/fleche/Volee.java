/*
 * Holds one end of arrows: a list of Fleche copies, a running total in score, a packed target
 * type, a diameter and a comment. Arrows enter through addFleche, which numbers unnumbered ones,
 * stores a copy and adds its points scored without compound. delFleche and recalculScore rescore
 * the whole list with the compound flag last given to toString(int, boolean),
 * sortToString(boolean) or recalculScore. The int passed as joueur to the counting, printing and
 * scoring methods is compared with each arrow's numero, and -1 selects every arrow. The target
 * type keeps the base type in its low eight bits and a 3D code above them.
 */
package champ.arc.fleche;

import champ.arc.score.CibleView;
import champ.arc.score.MainActivity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Class pour une volee de fleches */
public class Volee implements Serializable, Iterable<Fleche> {
    private static final long serialVersionUID = -7619247098718465830L;

    /**
     * Marker numero meaning the arrow is not numbered yet; addFleche replaces it with the arrow's
     * position counted from 1.
     */
    public static final int SANS_NUMERO = -1;
    /**
     * Order matters: each arrow's index in this list is passed to Fleche.getPoint, and
     * sortToString reorders the list in place.
     */
    public List<Fleche> listeFleches = new LinkedList<>();  // liste de Fleche Cf "Fleche.java"

    public int score = 0;      // score de la volee
    private int typeCible;      // type de la cible  cf Reunion
    /**
     * Last scoring mode used, which delFleche rescoring depends on; it stays false until a scoring
     * or printing method sets it, since neither constructor does.
     */
    private boolean compound; // flag vrai si calcul du score avec une compound
    private String diametre;    // diametre de la cible
    private String commentaire; // commentaire de la volee

    /**
     * Keeps the low eight bits of typeCible, the base target type without the 3D code.
     */
    private static final int MASQUE_CIBLE = 0XFF;

    
    /** creation d'une volee
     * 
     * @param typeCible
     * @param diametre
     * @param comment */
    public Volee(int typeCible, String diametre, String comment) {
        setTypeCible(typeCible);
        this.diametre = diametre;
        this.commentaire = comment;
    }

    /** duplication d'une volee
     * 
     * @param v volee */
    public Volee(Volee v) {
        // The new end holds the same Fleche objects, not copies, so a change to an arrow shows in
        // both ends; the comment is not carried over and compound starts false.
        for (Fleche f : v) {
            listeFleches.add(f);
        }
        this.score = v.score;
        this.setTypeCible(v.typeCible);
        this.diametre = v.diametre;
        this.commentaire = null;
        
    }

    /** ajout d'une copie de la fleche, numerotee si elle n'a pas de numero
     * 
     * @param f fleche */
    public void addFleche(Fleche f) {
        // The arrow passed in is numbered too, before the copy is made: with two arrows already
        // stored, an unnumbered one becomes number 3.
        if (f.getNumero()==SANS_NUMERO)
            f.setNumero(listeFleches.size() + 1);
        listeFleches.add(new Fleche(f.x, f.y, f.getScore(), f.getDistance(), f.getNumero()));
        // Index size-1 is the new arrow's position in the list.
        score += f.getPoint(false, listeFleches.size()-1);
    }
    
    public void delFleche(int i) {
        listeFleches.remove(i);
        // Removal shifts the later arrows, so the whole end is rescored rather than subtracting
        // the one removed.
        score = recalculScore(compound);
    }
    
    public int nombreFleche() {
        return listeFleches.size();
    }
    /**
     * 
     * @param joueur
     * @return le nombre de Fleche en sélectionnant le numéro du joueur (-1 impose la lecture de toutes les fleches)
     */
    public int nombreFleche(int joueur) {
        int result = 0;
        for (Fleche current : listeFleches) {
            if (joueur == -1 || joueur == current.getNumero()) {
                result++;
            }
        }
        return result;
    }

    /**
     * 
     * @param joueur numéro du joueur (-1 pour toutes les fleches)
     * @param compound si TRUE calcul du score en compound
     * @return String avec les fleches séparées par un espace suivies du score
     */
    public String toString(int joueur, boolean compound) {
        String result = "";
        int i=0;
        for (Fleche current : listeFleches) {
            // i counts only the selected arrows, so each is printed with its position among them,
            // matching getPoint(int, boolean).
            if ((joueur == -1) || (joueur == current.getNumero())) {
                result += " " + current.toString(compound, i);
                i++;
            }
        }
        result += " = " + getPoint(joueur, compound);
        // Remembered so that a later delFleche rescores in the same mode.
        this.compound = compound;
        return result;
    }

    public String sortToString() {
        String result = "";
        // Sorts the stored list itself, so getFirstFleche, getLastFleche, getFleche and later
        // scoring all see the sorted order.
        Collections.sort(this.listeFleches);
        for (Fleche current : listeFleches) {
            result += " " + current.toString();
        }
        // Prints the stored total without rescoring.
        result += " = " + String.valueOf(score);
        return result;
    }
    public String sortToString(boolean compound) {
        String result = "";
        Collections.sort(this.listeFleches);
        for (Fleche current : listeFleches) {
            result += " " + current.toString();
        }
        result += " = " + getPoint(compound);
        this.compound = compound;
        return result;
    }

    public int getPoint(boolean compound) {
        int score = 0;
        int i=0;
        for (Fleche f: listeFleches) {
            score += f.getPoint(compound, i);
            i++;
        }
        return score;
    }

    public int  getPoint(int joueur, boolean compound){
        int score = 0;
        int i=0;
       for (Fleche f: listeFleches) {
        if ( (joueur == -1 ) || (joueur == f.getNumero()))
                    {
                    score += f.getPoint(compound, i);
                    i++;
                    }
        }
        return score;
    }

    /**
     * Looks up by numero, not by position; returns the first match, or null when no arrow has it.
     */
    public Fleche fleche(int numero_fleche) {
        for (Fleche f : listeFleches) {
            if (f.getNumero() == numero_fleche) {
                return f;
            }
        }
        return null;
    }

    public int getScore() {
        return this.score;
    }

    public void addVolee(Volee v) {
        // Once the diameters differ the end is marked VARIABLE; a null diameter stays null.
        if (diametre !=null && !diametre.equals(v.getDiametre())) {
            diametre = Reunion.VARIABLE;
        }
        for (Fleche current : v.listeFleches) {
            addFleche(current);
        }
    }

    public Iterator<Fleche> iterator() {
        return listeFleches.iterator();
    }
    
    /**
     * The shift drops the base type: a typeCible of 773 (5 + 3 << 8) gives 3D code 3.
     */
    public int getTypeCible3D() {
        return typeCible >> 8;
    }

    public int getTypeCibleAvecCode3D() {
        return typeCible;
    }

    public void setTypeCible3D(int type)
    {
        // Keeps the base type and replaces the upper bits: base 5 with type 3 gives 5 + 768 = 773.
        typeCible = (typeCible & MASQUE_CIBLE) + (type<<8);
    }

    public String getDistance() {
        // Null for an empty end or when the first arrow has no distance; VARIABLE as soon as any
        // arrow, a null one included, differs from the first.
        if (listeFleches.size()==0)
            return null;
        String distance = listeFleches.get(0).getDistance();
        if (distance == null) // protection si distance null
            return null;
        for ( Fleche f : listeFleches) {
            if (!distance.equals(f.getDistance()))
                return Reunion.VARIABLE;
        }
        return distance;
    }

    /**
     * Unlike addVolee, leaves the diameter unchanged.
     */
    public void add(Volee v) {
        for (Fleche f:v)
            addFleche(f);
    }

    public int scoreMaxi() {
        int scorePossible;
        int malus = 0;
        
        // penalite croissante a chaque fleche apres la premiere
        for (int i = 1; i < listeFleches.size(); i++) {
            malus += Reunion.penality * i;
        }
        // Only the bits under CibleView.MASQUE_TYPE pick the per-arrow maximum; three arrows on
        // the default branch with that malus of 6 give 30 - 6 = 24.
        switch (typeCible & CibleView.MASQUE_TYPE) {
        case CibleView.CAMPAGNE:
            scorePossible = listeFleches.size()*6 - malus;
            break;
        case CibleView.HIT_MISS:
            scorePossible = listeFleches.size() - malus;
            break;
        case CibleView.IMPERIAL:
            scorePossible = listeFleches.size()*9 - malus;
            break;
        case CibleView.BEURSAULT:
            scorePossible = listeFleches.size()*4 - malus;
            break;
        case CibleView.IFAA_FIELD:
        case CibleView.IFAA_HUNTER:
        case CibleView.IFAA_INDOOR:
        case CibleView.IFAA_X1:
        case CibleView.IFAA_X5:
            scorePossible = listeFleches.size()*5 - malus;
            break;
        case CibleView.WORCESTER:
            scorePossible = listeFleches.size()*5 - malus;
            break;
        case CibleView.IMAGE_3D:
            scorePossible = listeFleches.size()*11 - malus;
            break;
        case CibleView.IMAGE_2D:
            // Per-arrow maximum comes from the pref_tue preference, 20 when unset; a non-numeric
            // value makes Integer.valueOf throw NumberFormatException.
            scorePossible = Integer.valueOf(MainActivity.prefs.getString("pref_tue", "20")) * listeFleches.size() - malus;
            break;
        default:
            scorePossible = listeFleches.size()*10 - malus;
            break;
        }

        return scorePossible;
    }
    /**
     * Renvoi le type de cible sans le code 3D
     * @return
     */
    public int getTypeCible() {
        return typeCible & MASQUE_CIBLE;
    }
    public void setTypeCible(int type) {
        // Stores the whole value, 3D code included, replacing any code set earlier through
        // setTypeCible3D.
        typeCible = type;
    }
    
    public void setDiametre(String item) {
        diametre = item;
    }

    public String getDiametre() {
        return diametre;
    }

    public Fleche getLastFleche() {
        return (listeFleches.size()>0) ? listeFleches.get(listeFleches.size()-1) : null;
    }
    
    public Fleche getFirstFleche() {
        return (listeFleches.size()>0) ? listeFleches.get(0) : null;
    }
    
    public Fleche getFleche(int i) {
        return (i>=0 && i<listeFleches.size()) ? listeFleches.get(i) : null;
    }

    public int recalculScore(boolean compound) {
        this.score = 0;
        int n=0;
        for (Fleche f : listeFleches) { 
            // n++ passes each arrow's position, 0 for the first.
            this.score += f.getPoint(compound, n++);
        }
        this.compound = compound;
        return this.score; 

    }

    public String getComment() {
        return commentaire;
    }
    public void setComment(String comment) {
        this.commentaire = comment;
    }
    public boolean hasComment() {
        return commentaire!= null && commentaire.length() > 0;
    }
}
