/*
 * Holds a shooting meeting: one Seance per archer in a list, the index of the current one, and the
 * scoring settings. Penalty, kill and wound values and the grouping size are static, so every
 * constructor overwrites them for all code that reads them through the static getters, as Fleche
 * does for the penalty. New sessions take the meeting's target type when they are created.
 * Diameter and distance are reported as one value when all sessions agree, and as VARIABLE
 * otherwise.
 */
package champ.arc.fleche;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Reunion implements Iterable<Seance>
{
	private static final String TAG = "Reunion";
	
	/**
	 * Marker returned when sessions or volleys disagree on diameter or distance.
	 */
	public static final String VARIABLE = "---";
	
	
	private List<Seance> listeSeance;
	static int            regroupement;
	static int            woundScore;
	static int            killScore;
	static int            penality;
	private int            seanceCourante;
	private int           typeCible;
	private String        fileName = "";
	private Long          date     = null;

	public Reunion()
	{
		listeSeance=new LinkedList<Seance>();
		date = null;
		fileName = "";
		penality = 0;
		woundScore = Fleche.BLESSE;
		killScore = Fleche.TUE;
		typeCible = 1;
		regroupement = 0;
		seanceCourante = 0;
	}

	public Reunion(int typeCible,String commentaire, long idTireur,  String nomJoueur, String nomArc, int compound, int regroup, int penal, int kill, int wound)
	{
		listeSeance=new LinkedList<Seance>();
		penality = penal;
		// Must run before the first Seance is built, because that Seance copies this.typeCible.
		setTypeCible(typeCible);
		// A 0 falls back to the TUE and BLESSE codes, 20 and 15.
		killScore = (kill == 0 ? Fleche.TUE : kill);
		woundScore = (wound == 0 ? Fleche.BLESSE : wound);
		fileName = commentaire;
		listeSeance.add(new Seance( this.typeCible, idTireur, nomJoueur,nomArc,compound));
		seanceCourante= listeSeance.size()-1;
		date = null;
		regroupement = regroup;
	}

	public void addSeance(long idTireur, String nomJoueur,String nomArc,int compound)
	{
		listeSeance.add(new Seance(typeCible, idTireur, nomJoueur,nomArc,compound));
		seanceCourante= listeSeance.size()-1;
	}
	public void addSeance(Seance seanceTir)
	{
		listeSeance.add(seanceTir);
		seanceCourante= listeSeance.size()-1;
	}

	public Seance getSeance(){return listeSeance.get(seanceCourante);}
	public Seance getSeance(int numero) {
		// Out-of-range numbers fall back to the last session; on an empty list both paths throw
		// IndexOutOfBoundsException.
		return (numero >= 0 && numero < listeSeance.size()) ? listeSeance.get(numero) : listeSeance
				.get(listeSeance.size() - 1);
	}

	public String[] getAllName(String complement)
	{
		String nom[];
		if (complement != null)
		{
			nom = new String[listeSeance.size() + 1];
			int i = 0;
			for (Seance t : listeSeance) nom[i++] = t.getNomTireur();
			// complement becomes an extra last entry, so two sessions give three names.
			nom[i++] = complement;
		} else
		{
			nom = new String[listeSeance.size()];
			int i = 0;
			for (Seance t : listeSeance) nom[i++] = t.getNomTireur();
		}
		return nom;
	}

	public int getNumeroJoueur(){return seanceCourante;}
	public void setNumeroJoueur(int numero) {
		// Clamps into the list: with three sessions, 5 gives 2 and -4 gives 0; an empty list gives
		// 0.
		seanceCourante = Math.max(0, Math.min(listeSeance.size() - 1, numero));
	}
	public void setJoueurPrecedent()
	{
		if (seanceCourante > 0)	seanceCourante--;
	}
	public int getNombreTireur(){return listeSeance.size();}
	public void setPremierJoueur()
	{
		seanceCourante=0;
	}
	@Override
	public Iterator<Seance> iterator()
	{
		return listeSeance.iterator();
	}
	public boolean isMultiJoueur(){return listeSeance.size()>1;}
	public void delSeance(int i)
	{
		listeSeance.remove(i);
		// Removing before the current index shifts the current session down by one, so it stays on
		// the same session. Removing the current one moves to the previous session, or to the new
		// first one when it was the first.
		if (i <= seanceCourante && seanceCourante > 0) seanceCourante--;
	}
	public void delSeance(){ listeSeance.remove(seanceCourante); setJoueurPrecedent();}
	public void delSeanceVide(){
		// Walks backwards so that a removal does not shift indexes still to be visited.
		for (int i = listeSeance.size() - 1; i >= 0; i--)
		{
			if (listeSeance.get(i).getNombreFleche() == 0) listeSeance.remove(i);
		}
		seanceCourante=0;
	}
	public void setFileName(String fileName){	this.fileName = fileName;}

	public String getDiametre()
	{
		String s;
		// Null when there are no sessions or the first has no diameter; a later null differs from
		// the first and gives VARIABLE.
		if (listeSeance.size() == 0) return null;
		s = listeSeance.get(0).getDiametre();
		if (s == null) return null;
		for (Seance r : listeSeance)
		{
			if (!s.equals(r.getDiametre())) return VARIABLE;
		}
		return s;
	}

	public String getDistance()
	{
		String s;
		if (listeSeance.size() == 0) return null;
		s = listeSeance.get(0).getDistance();
		if (s == null) return null;
		for (Seance r : listeSeance)
		{
			if (!s.equals(r.getDistance())) return VARIABLE;
		}
		return s;
	}

	public int getTypeCible(){ return typeCible;}
	public void setTypeCible(int type){typeCible = type;}

	public String getFileName(){return fileName;}
	public void setRegroupement(int regroup){	regroupement = regroup;}
	public static int getRegroupement(){return regroupement;}

	/**
	 * Until setDate is called, each call returns a new current time rather than a fixed one;
	 * isDate tells the two cases apart.
	 */
	public Date getDate(){return (date == null ? new java.sql.Date(System.currentTimeMillis()) : new java.sql.Date(date));}
	public long getDateMillis(){ return date == null ?  System.currentTimeMillis() :date;}
	public void setDate(long currentTimeMillis){date=currentTimeMillis;}
	public boolean isDate() {	return date!=null;}

	public static int getPenality(){	return penality;}
	public  void setPenality(int penal)	{penality = penal;}

	public void recalculScore(){for (Seance s : listeSeance) s.recalculScore();}

	public  void setKillWound(int kill, int wound){ killScore = kill;woundScore = wound;}
	public static Integer getKillScore(){return killScore;}
	public static Integer getWoundScore(){return woundScore;}

	public int getTotal()
	{
		int i=0;
		// Seance.getScore rebuilds each session's total from its volleys.
		for(Seance s:listeSeance) i+=s.getScore()	;
		return i;
	}
}
