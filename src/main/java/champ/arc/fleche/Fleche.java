/*
 * Represents one arrow as a target position, a score code and a distance, and turns the code into
 * points or a display label. Points read the wound and kill values from the app preferences and
 * subtract the meeting penalty, Reunion.getPenality(), once for each earlier arrow in the volley,
 * never going below zero. compareTo sorts arrows by code, then by distance from (0,0).
 */
package champ.arc.fleche;

import champ.arc.score.MainActivity;

import java.io.Serializable;

public class Fleche implements Serializable, Comparable<Object>
{
	private static final long serialVersionUID = 1909352203197897449L;
	/**
	 * Score codes, not points: CINQPLUS and DIXPLUS count as 5 and 10, while BLESSE and TUE are
	 * swapped for the preference values.
	 */
	public static final int MANQUE = 0;
	public static final int CINQPLUS = 50;
	public static final int DIXPLUS = 100;
	public static final int TUE = 20;
	public static final int BLESSE = 15;
	public int x, y;
	private int   score ;
	private String distance;
	/**
	 * Numero de 0 a 11 dans la volee;
	 */
	private int numero ;

	public Fleche(int x, int y, int score, String distance)
	{
		this.x = x;
		this.y = y;
		this.score = score;
		setDistance(distance);
		numero=-1;
	}

	public Fleche(int x, int y, int score, String distance, int numero)
	{
		this.x = x;
		this.y = y;
		this.score = score;
		setDistance(distance);
		this.numero=numero;
	}

	public void setNumero(int numero)
	{
		this.numero = numero;
	}
	public int getNumero(){return numero;}

	/**
	 * numFleche is the arrow's 0-based place in its volley: a TUE code with pref_tue 20 and
	 * penalty 5 scores 20 - 5*2 = 10 on the third arrow.
	 */
	public int getPoint(int numFleche)
	{
		int s=score;
		switch (score)
		{
			case Fleche.BLESSE : s = Integer.valueOf(MainActivity.prefs.getString("pref_blesse", "15"));break;
			case Fleche.TUE : s = Integer.valueOf(MainActivity.prefs.getString("pref_tue", "20"));break;
			case Fleche.DIXPLUS: s=10; break;
			case Fleche.CINQPLUS: s = 5;break;
			case MANQUE: return 0;
		}
		return Math.max(0, s-Reunion.getPenality()*numFleche);
	}
	public int getPoint(boolean compound,int numFleche)
	{
		int s=score;
		switch (score) {
			case Fleche.BLESSE:
				s = Integer.valueOf(MainActivity.prefs.getString("pref_blesse", "15"));
				// A stored 0 falls back to the default.
				if (s == 0) s = 15;
				break;
			case Fleche.TUE:
				s = Integer.valueOf(MainActivity.prefs.getString("pref_tue", "20"));
				if (s == 0) s = 20;
				break;
			case Fleche.DIXPLUS:
				s = 10;
				break;
			case Fleche.CINQPLUS:
				s = 5;
				break;
			case MANQUE:
				s = 0;
				break;
			// A plain 10 counts 9 for a compound bow.
			case 10 : if(compound) s=9;else s=10;
		}

		return Math.max(0, s-Reunion.getPenality()*numFleche);
	}

	public int getvalueOf(boolean compound,int numFleche)
	{
		// The first arrow, or any arrow when there is no penalty, returns its raw code, so DIXPLUS
		// gives 100 here, not 10.
		if(numFleche==0||Reunion.getPenality()==0) return score;
		return getPoint(compound,numFleche);
	}

	public String toString(boolean compound,int numFleche)
	{
		int s=score;
		switch (score)
		{
			case Fleche.BLESSE: s = Integer.valueOf(MainActivity.prefs.getString("pref_blesse", "15"));break;
			case Fleche.TUE: s = Integer.valueOf(MainActivity.prefs.getString("pref_tue", "20"));break;
			// With no deduction due, a non-compound DIXPLUS shows "X" and any CINQPLUS shows "x";
			// otherwise the reduced number is shown.
			case Fleche.DIXPLUS:
				if (compound) s = 10;
				else {
					if (numFleche == 0 ||Reunion.getPenality()==0) return "X";
					s = 10;
				}
				break;
			case Fleche.CINQPLUS:
				if (numFleche == 0 ||Reunion.getPenality()==0) return "x";
				s = 5;
				break;
			case MANQUE: return "M";
			case 10 : if(compound) s=9;else s=10;
		}
		return String.valueOf(Math.max(0, s-Reunion.getPenality()*numFleche));
	}

	/**
	 * Higher codes come first. On equal codes the arrow nearer (0,0) comes first. Equal codes at
	 * the same distance compare as 0.
	 */
	@Override
	public int compareTo(Object o)
	{
		Fleche f=(Fleche)o;
		if (score == f.score)
			return Integer.compare(x * x + y * y, f.x * f.x + f.y * f.y);
		return Integer.compare(f.score, score);
	}

	public String getDistance()
	{
		return distance;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	public int getScore()
	{
		return score;
	}
	public int getColor()
	{
		// Positions above 11 clamp to 11; the unset -1 passes through.
		return numero<12?numero:11;
	}
}
