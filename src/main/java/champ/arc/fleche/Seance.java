/*
 * Keeps one archer's sequence of volleys, with the index of the current volley, a running point
 * total and the bow type, where 1 means compound. Arrows are added to the current volley, so
 * addVolee or setVoleeEnCours must make that index valid first, and each arrow's points lose the
 * meeting penalty once per earlier arrow in the volley. Totals, diameter, distance and arrow
 * counts are derived by walking the volley list, and getScore rebuilds the stored total rather
 * than relying on the running one.
 */
package champ.arc.fleche;

import champ.arc.score.CibleView;

import java.io.Serializable;
import java.sql.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Seance implements Serializable, Iterable<Volee>
{
	private static final long serialVersionUID = -229287219087202016L;
	private static final String TAG            = "Seance";
	private List<Volee> listeVolee;
	private String      nomJoueur;
	private long        idTireur;
	private String      nomArc;

	private int typeCible; // Copie de typeCible de la reunion parent au moment de la creation
	/**
	 * Index of the current volley, -1 when there is none.
	 */
	private int enCours;
	private int score;
	private Date date;
	private int compound;

	public Seance()
	{
		listeVolee = new LinkedList<Volee>();
		nomJoueur = "";
		idTireur = -1;
		nomArc="";
		typeCible = 1;
		enCours = -1;
		score = 0;
		date = null;
	}

	public Seance(int typeCible, long id, String nom,String nomArc,int compound)
	{
		listeVolee = new LinkedList<Volee>();
		idTireur = id;
		nomJoueur = nom;
		this.nomArc = nomArc;
		this.compound = compound;
		this.typeCible = typeCible;
		enCours = -1;
		score = 0;
		date = null;
	}

	public Seance(Seance s)
	{
		// Shares the same volley list, so changes made through either copy appear in both.
		listeVolee = s.listeVolee;
		idTireur=s.idTireur;
		nomJoueur = s.nomJoueur;
		nomArc = s.nomArc;
		compound = s.compound;
		typeCible = s.typeCible;
		enCours = s.enCours;
		score = s.score;
		date = s.date;
	}

	public int scoreMaxi()
	{
		int score = 0;
		for(Volee v:listeVolee) score+=v.scoreMaxi();
		return score;
	}

	public void addVolee(Volee v)
	{
		this.score += v.getPoint(isCompound());
		listeVolee.add(v);
		// indexOf finds the first element equal to v and marks it as current.
		enCours = listeVolee.indexOf(v);
	}

	/**
	 * The new volley takes this session's target type and current diameter, which may be null or
	 * VARIABLE.
	 */
	public void addVolee(){ addVolee(new Volee(typeCible,getDiametre(),null)); enCours = listeVolee.size()-1;	}

	public void delVolee(){
		if (listeVolee.size() > 0) {
			listeVolee.remove(enCours);
			// Keeps the index in range: deleting the last of three volleys moves to index 1, and
			// deleting the only one leaves -1.
			if (enCours >= listeVolee.size()) enCours = listeVolee.size() - 1;
		}
	}

	public void addFleche(Fleche f)
	{
		// Points are taken before the arrow is added, so nombreFleche is this arrow's 0-based
		// place; a third arrow coded 10 with penalty 2 on a non-compound bow adds 10 - 2*2 = 6.
		this.score += f.getPoint(isCompound(),listeVolee.get(enCours).nombreFleche());
		listeVolee.get(enCours).addFleche(f);
	}

	public int getNombreVolee() { return listeVolee.size();}

	public void setVoleeEnCours(int enCours)
	{
		// Indexes past the end reset to -1; negative values are kept as given.
		if (enCours < listeVolee.size()) this.enCours = enCours;
		else this.enCours = -1;
	}

	public int getNumeroEnCours(){return enCours;}
	public int getTypeCible(){return  typeCible;}
	public String getNomTireur(){return nomJoueur;}
	public String getNomArc(){return nomArc;}
	public void setNomTireur(long id,String nom,int type,String nomArc)
	{
		nomJoueur = nom;
		idTireur =id;
		this.nomArc = nomArc;
		compound = type;
	}
	public Volee getVolee(int location)
	{
		return (location >= 0 && location < listeVolee.size()) ? listeVolee.get(location) : null;
	}
	public Volee getVolee()
	{
		return (enCours >= 0 && enCours < listeVolee.size()) ? listeVolee.get(enCours) : null;
	}

	public int getScore()
	{
		score = 0;
		for (Volee v : listeVolee) score += v.getPoint(isCompound());
		return score;
	}

	public int getScoreRegroupe(int regroupement)
	{
		int i, scoreRegroupe = 0;
		// Sums the block of regroupement volleys that holds the current one: with 3 and enCours 4
		// it adds indexes 3 to 5, cut at the list size; regroupement must be non-zero.
		for (i = (enCours / regroupement) * regroupement; i < Math.min((enCours / regroupement + 1) * regroupement,
				listeVolee.size()); i++) scoreRegroupe += listeVolee.get(i).getPoint(isCompound());
		return scoreRegroupe;
	}

	public int getScore(int joueur)
	{
		int scoreCompound = 0;
		for (Volee v : listeVolee) scoreCompound += v.getPoint(joueur, isCompound());
		return scoreCompound;
	}

	public String toString(int joueur){ return listeVolee.get(enCours).toString(joueur,isCompound()); }

	public java.util.Date getDate(){return date;}
	public String getDiametre()
	{
		String s;
		if (listeVolee.size() == 0) return null;
		s = listeVolee.get(0).getDiametre();
		if (s == null) return null;
		for (Volee v : listeVolee)
		{
			if (!s.equals(v.getDiametre())) return Reunion.VARIABLE;
		}
		return s;
	}
	public int getDiametreCm()
	{
		int diam;
		try
		{
			// Drops the first character and parses the rest; null, VARIABLE or any other
			// unparsable text falls back to 122.
			diam = Integer.valueOf(getDiametre().substring(1));
		} catch (Exception e)
		{
			diam = 122;
		}
		// Only the low five bits of typeCible select the scaling. Starting from 122: HIT_MISS gives
		// 1220, REDUITE_5 and IFAA_INDOOR give 203, BEURSAULT gives 163, IFAA_X1 gives 305, and
		// the doubling cases give 244.
		switch(typeCible & CibleView.MASQUE_TYPE){
			case CibleView.HIT_MISS : diam *= 10;break;
			case CibleView.REDUITE_5:
			case CibleView.IFAA_INDOOR : diam = diam*10/6;break;
			case CibleView.CAMPAGNE:
			case CibleView.REDUITE_6:
			case CibleView.WORCESTER:
			case CibleView.IFAA_FIELD:
			case CibleView.IFAA_HUNTER:
			case CibleView.TRISPOT:  diam = 2*diam;break;
			case CibleView.BEURSAULT: diam = 1000*diam/744;break;
			case CibleView.IFAA_X1: diam = diam*10/4;break;
		}
		return diam;
	}
	public String getDistance()
	{
				String s;
				if (listeVolee.size() == 0) return null;
				s = listeVolee.get(0).getDistance();
				if (s == null) return null;
				for (Volee v : listeVolee)
				{
					if (!s.equals(v.getDistance())) return Reunion.VARIABLE;
				}
				return s;
	}

	public int getNombreFleche()
	{
		int i=0;
		for(Volee v : listeVolee) i+= v.nombreFleche();
		return i;
	}

	@Override
	public Iterator<Volee> iterator()
	{
		return listeVolee.iterator();
	}

	public boolean isVide()
	{
		// True when there are no volleys or when no volley holds an arrow.
		boolean v=listeVolee.isEmpty();
		if(!v)
		{
			for(int n=0;n<listeVolee.size();n++)
			{
			  if(listeVolee.get(n).nombreFleche()>0)return false;
			}
			return true;
		}
		return v;
	}

	public void setTypeCible(int type) {typeCible=type;	}

	public boolean isCompound(){return compound==1;	}
	/**
	 * Needs at least one volley with a distance, since getDistance returns null otherwise.
	 */
	public boolean isMultidistances(){	return getDistance().equals(Reunion.VARIABLE);}

	public void recalculScore()
	{
		score=0;
		for(Volee v:listeVolee) score+=v.recalculScore(isCompound());
	}

	public int getMaxScore()
	{
		// Reuses the score field for the maximum; the next getScore or recalculScore puts the
		// points back.
		score=0;
		for(Volee v:listeVolee) score+=v.scoreMaxi();
		return score;
	}

	public int getTypeArc() {
		return compound;
	}
	public long getIdTireur(){return idTireur;}


}
