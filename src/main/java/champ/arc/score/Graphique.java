package champ.arc.score;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class permettant de tracer des courbes simples à partir de séries d'objets {@link data}.
 */
public class Graphique extends View {
	public static final int COLOR_AUTO = -1;

	private static int EPAISSEUR = 5;
	private int donneeMaxi, donneeMini;
	private ArrayList<data[]> donnees;
	private ArrayList<String> legende;
	private Paint pinceauFond, pinceauAxes, pinceauAxesSecondaires;
	private ArrayList<Paint> pinceauCourbe;
	private int nombreDonneeMaxi;
	private String TAG = "Graphique";
	private int evidence = 9999;

	/**
	 * Constructeur standard
	 * 
	 * @param context
	 *            contexte afin de récupérer certaines ressources
	 */
	public Graphique(Context context) {
		super(context);
		initView();
	}

	/**
	 * Constructeur alternatif
	 */
	public Graphique(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Constructeur alternatif
	 */
	public Graphique(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// ************************* Dimension vue *******************************

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measure(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 150;
		} else {
			result = specSize;
		}
		return result;
	}

	// ************************ initialisation ******************************
	private void initView() {
		Resources ressources = this.getResources();

		// Créer les pinceaux pour le fond, les axes et les courbes
		pinceauFond = new Paint(Paint.ANTI_ALIAS_FLAG);
		pinceauAxes = new Paint(Paint.ANTI_ALIAS_FLAG);
		pinceauCourbe = new ArrayList<Paint>();
		pinceauAxesSecondaires = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Définir les couleurs
		pinceauFond.setColor(ressources.getColor(R.color.graphique_fond));
		pinceauAxes.setColor(ressources.getColor(R.color.graphique_axes));
		pinceauAxesSecondaires.setColor(ressources.getColor(R.color.graphique_axes));
		razDonnees();
	}

	/**
	 * Effacer toutes les donnees du graphique
	 */
	public void razDonnees() {
		donnees = new ArrayList<data[]>();
		legende = new ArrayList<String>();
		donneeMaxi = 1;

		donneeMini = 100000;
		nombreDonneeMaxi = 0;
	}

	/**
	 * Rentre les donnees a tracer dans le graphique. Les données sont converties.
	 * 
	 * @param donneesAAjouter
	 *            liste d'objet {@link data}. Mini deux objets requis.
	 * @param couleur
	 *            ARGB de la couleur de la nouvelle courbe, ou {@link #COLOR_AUTO}
	 * @return vrai si les données ont été ajoutées, faux sinon (si la liste contient moins de deux objets)
	 */
	public boolean addDonnees(ArrayList<data> donneesAAjouter, int couleur, String legendeAAjouter) {
		boolean retour = false;

		if (donneesAAjouter.size() > 1) {
			// Création de la légende correspondant à la nouvelle courbe
			legende.add(legendeAAjouter);

			// Rajouter le pinceau correspondant
			pinceauCourbe.add(new Paint(Paint.ANTI_ALIAS_FLAG));

			// Définir la couleur du pinceau si la couleur est spécifiée, auto autrement
			// Ajout des nouvelles données dans l'objet de données du graphique
			donnees.add(new data[donneesAAjouter.size()]);
			int positionCourbe = donnees.size() - 1;
			if (couleur == COLOR_AUTO) {
				pinceauCourbe.get(positionCourbe).setColor(
						getResources().getIntArray(R.array.graphique_courbes)[Math
								.max(0, Math.min(positionCourbe, 9))]);
			} else {
				pinceauCourbe.get(positionCourbe).setColor(couleur);
			}

			// Transfert des données dans le nouveau tableau sous forme d'objet
			// data
			nombreDonneeMaxi = Math.max(nombreDonneeMaxi, donneesAAjouter.size());
			for (int i = 0; i < donneesAAjouter.size(); i++) {
				donneeMaxi = (int) Math.max(donneeMaxi, donneesAAjouter.get(i)
						.getOrdonnee());
				donneeMini = (int) Math.min(donneeMini, donneesAAjouter.get(i)
						.getOrdonnee());

				donnees.get(positionCourbe)[i] = new data(donneesAAjouter.get(i));
			}

			// Tri des données par ordre croissant d'abscisse
			Arrays.sort(donnees.get(positionCourbe));

			// Affinage du maxi et du mini à afficher
			donneeMaxi = Math.min(donneeMaxi / 10 * 10, 100);
			donneeMini = donneeMini / 10 * 10;

			retour = true;
			invalidate();

		} else {
			// Nombre de données en entrées insuffisant.
			invalidate();
		}
		return retour;
	}

	/**
	 * Renvoi le nombre de données de la plus longue série
	 */
	public int getNombreDonnees() {
		return nombreDonneeMaxi;
	}

	/**
	 * Renvoi l'objet de donnée correspondant à la position passé. null si la position n'existe pas
	 */
	public data getData(int numeroSerie, int position) {
		return (numeroSerie < donnees.size() && position < donnees.get(numeroSerie).length) ? donnees
				.get(numeroSerie)[position] : null;
	}

	/**
	 * Renvoi le nombre de séries de données enregistré dans le graphique
	 */
	public int getNbSerie() {
		return donnees.size();
	}

	/**
	 * Renvoi la legende de la série spécifiée
	 */
	public String getLegende(int numeroSerie) {
		return (numeroSerie < donnees.size()) ? legende.get(numeroSerie) : null;
	}

	// ******************************** Dessin ************************************
	@Override
	protected void onDraw(Canvas canvas) {
		// Dessiner le fond
		canvas.drawPaint(pinceauFond);

		// Marge de base en pixels, dépendant de la densité d'écran
		final int MARGE = (int) (5 * this.getResources().getDisplayMetrics().density);

		// Création des valeurs de l'axe des abscisses et ordonnées
		int x_amplitude = getMeasuredWidth() - 9 * MARGE;
		int y_amplitude = -(getMeasuredHeight() - 10 * MARGE);
		int x_depart = 8 * MARGE;
		int y_depart = getMeasuredHeight() - 8 * MARGE;
		float epaisseurCourbe = MARGE;
		int nombreValeur = Math.max(10, donneeMaxi + 10 - donneeMini);

		// Création des axes
		canvas.drawLine(x_depart, y_depart, x_depart + x_amplitude, y_depart, pinceauAxes);
		canvas.drawLine(x_depart, y_depart, x_depart, y_depart + y_amplitude, pinceauAxes);

		// Dessiner les graduations
		pinceauAxesSecondaires.setStrokeWidth(epaisseurCourbe / 3);
		pinceauAxes.setStrokeWidth(epaisseurCourbe / 1.5f);
		pinceauAxesSecondaires.setTextSize(4 * epaisseurCourbe);
		pinceauAxesSecondaires.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("" + donneeMini, x_depart - MARGE, y_depart + MARGE,
				pinceauAxesSecondaires);
		// The top of the axis is the value that the scale below puts there.
		canvas.drawText("" + (donneeMini + nombreValeur), x_depart - MARGE,
				y_depart + y_amplitude + MARGE * 2, pinceauAxesSecondaires);

		if (donnees.size() > 0) {
			// Dessiner les abscisses
			pinceauAxesSecondaires.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(donnees.get(0)[0].getLegendeAbscisse(), x_depart, y_depart + MARGE
					* 6, pinceauAxesSecondaires);
			pinceauAxesSecondaires.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(donnees.get(0)[donnees.get(0).length - 1].getLegendeAbscisse(), x_depart
					+ x_amplitude, y_depart + MARGE * 6, pinceauAxesSecondaires);

			// Définition du pas d'axe vertical et affichage des valeurs intermédiaires (au moins un
			// pixel, sur un axe plus court que le nombre de graduations)
			for (int y_start_grad = y_depart; y_start_grad >= y_depart + y_amplitude; y_start_grad = y_start_grad
					+ Math.min(-1, y_amplitude / (nombreValeur / 10))) {
				canvas.drawLine(x_depart, y_start_grad, x_depart + x_amplitude, y_start_grad,
						pinceauAxesSecondaires);
			}

			// Dessiner la courbe pour chaque série de donnée
			for (int numeroSerie = 0; numeroSerie < donnees.size(); numeroSerie++) {
				if (donnees != null && donnees.get(numeroSerie).length >= 2) {
					// Convertion des données dans l'échelle
					int x_previ = 0, y_previ = y_depart;
					for (int i = 0; i < donnees.get(numeroSerie).length; i++) {
						int y_courant = (int) ((donnees.get(numeroSerie)[i].getOrdonnee() - donneeMini) * y_amplitude / nombreValeur)
								+ y_depart;
						int x_courant = x_depart;
						if (x_previ != 0) {
							x_courant = (int) (x_previ + x_amplitude / (nombreDonneeMaxi - 0.9999));
							// Tracé de la courbe
							pinceauCourbe.get(numeroSerie).setStrokeWidth(epaisseurCourbe);
							canvas.drawLine(x_previ, y_previ, x_courant, y_courant,
									pinceauCourbe.get(numeroSerie));
						} else {
							x_courant = x_depart;
						}

						if (i == evidence) {
							canvas.drawCircle(x_courant, y_courant, MARGE * 2, pinceauCourbe
									.get(numeroSerie));
						}

						x_previ = x_courant;
						y_previ = y_courant;
					}
				}
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Appeler afin de mettre en évidence le point de rang donné sur chaque courbe.
	 * 
	 */
	public void metEvidence(int point) {
		evidence = point;
		invalidate();
	}

	/**
	 * Classe data permettant de contenir la donnée ordonnée courante et la données d'abscisse
	 * correspondant s'il y a lieu.
	 */
	public class data implements Comparable<data> {
		private long ordonnee = 0;
		private long abscisse = 0;
		private String legendeOrdonee = "";
		private String legendeAbscisse;
		private String legende;

		public data() {
			// Par défaut, enregistrer des données nulles
			setLegendeAbscisse("");
			setLegende("");
		}

		public data(long ordonnee, long abscisse, String legendeOrdonnee, String legendeAbscisse,
				String legendeAssociee) {
			this.ordonnee = ordonnee;
			this.abscisse = abscisse;

			if (legendeOrdonnee != null) {
				// Si la legende d'ordonnée est spécifié
				setLegendeOrdonee(legendeOrdonnee);
			} else {
				// Si pas de légende d'ordonnée, mettre l'ordonnée par défaut
				setLegendeOrdonee(String.valueOf(ordonnee));
			}
			if (legendeAbscisse != null) {
				// Si la légende d'abscisse est spécifiée
				setLegendeAbscisse(legendeAbscisse);
			} else {
				// Si pas de légende d'abscisse, mettre l'abscisse par défaut
				setLegendeAbscisse(String.valueOf(abscisse));
			}
			// Mise en légende
			setLegende(legendeAssociee);
		}

		public data(data source) {
			ordonnee = source.ordonnee;
			abscisse = source.abscisse;
			setLegendeOrdonee(source.legendeOrdonee);
			setLegendeAbscisse(source.legendeAbscisse);
			setLegende(source.legende);
		}

		public long getOrdonnee() {
			return ordonnee;
		}

		public long getAbscisse() {
			return abscisse;
		}

		public void setValeur(int d) {
			ordonnee = d;
		}

		public String getLegendeAbscisse() {
			return legendeAbscisse;
		}

		public void setLegendeAbscisse(String abscisse) {
			legendeAbscisse = abscisse;
		}

		public String getLegende() {
			return legende;
		}

		public void setLegende(String legende) {
			this.legende = legende;
		}

		public String getLegendeOrdonee() {
			return legendeOrdonee;
		}

		public void setLegendeOrdonee(String legendeOrdonne) {
			legendeOrdonee = legendeOrdonne;
		}

		@Override
		public int compareTo(data another) {
			return Long.compare(abscisse, another.getAbscisse());
		}

		@Override
		public String toString() {
			return this.legende + " ; " + this.legendeAbscisse + " ; " + this.legendeOrdonee;
		}
	}
}
