package champ.arc.score;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Seance;
import champ.arc.fleche.Volee;

import java.util.LinkedList;
import java.util.List;

/**
 * Grouping analysis screen for one archer's session. The touch state is static, so it is shared by
 * every instance of this activity.
 */
public class StatGroupe extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private CibleView mainCible;
	private ToggleButton[] boutonsFleche;
	private ImageButton boutonTrispot;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar actionBar;
	private int encours;
	private List<String> legende;
	private Seance seanceTir;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyse_groupe);
		// The touch mode is static and outlives earlier instances, so it is reset before any touch
		// is handled.
		StatGroupe.modeTouch = MODE_NONE;

		// Récupération du tireur en cours
		Bundle objetbunble = getIntent().getExtras();
		if ((objetbunble != null) && (objetbunble.containsKey("joueur"))) {
			this.encours = getIntent().getIntExtra("joueur", 0);
			MainActivity.reunionTir.setNumeroJoueur(this.encours);
		} else
			finish();

		mainCible = (CibleView) findViewById(R.id.lyA2cible);
		mainCible.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		boutonTrispot = (ImageButton) findViewById(R.id.lyA2buttonTrispot);

		// liste des joeurs (tireur) pour le drawer
		TireurAdapter listeTireur = new TireurAdapter(this, null, null, true);
		this.actionBar = getSupportActionBar();
		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(listeTireur);
		mDrawerList.setOnItemClickListener(this);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.string.liste_tireur_open, /* "open drawer" description for accessibility */
		R.string.liste_tireur_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				StatGroupe.this.actionBar.setTitle(R.string.changeTireur);
				StatGroupe.this.invalidateOptionsMenu();
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				StatGroupe.this.actionBar.setTitle(MainActivity.reunionTir.getFileName());
				StatGroupe.this.invalidateOptionsMenu();
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(MainActivity.reunionTir.getFileName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		seanceTir = new Seance(MainActivity.reunionTir.getSeance(this.encours));

		init();
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }	

	// ******************************************************************************************************
	public void init() {
		final TextView resume = (TextView) findViewById(R.id.lyA2Resume);

		// The legend is rebuilt on every init. Its position i labels toggle button i and, in
		// multi-distance mode, becomes arrow number i+1.
		legende = new LinkedList<String>();

		// ************************************************************************************************************
		// types de cible non gérés par l'analyse de groupement
		if ((this.seanceTir.getTypeCible() == CibleView.IMAGE_2D)
				|| (this.seanceTir.getTypeCible() == CibleView.IMAGE_3D)) {
			mainCible.setType(this.seanceTir.getTypeCible(), false);
			mainCible.setMessage(getResources().getString(R.string.no_dispo));
			this.seanceTir = new Seance();
		} else {
			// **************************************************************************************************************************
			// Gestion de la legende des fleches en foction de si de la legende du tir
			if (seanceTir.isMultidistances()) {
				// si plusieurs distances, construction de la liste des fleches d'après les distances
				resume.setText(getString(R.string.ly_stat_groupe_multiDistance));
				// One legend entry per distinct distance, in the order first met while walking
				// volleys and arrows.
				for (Volee v : this.seanceTir) {
					for (Fleche f : v) {
						if (!legende.contains(f.getDistance()))
							legende.add(f.getDistance());
					}
				}
			} else {
				// Si une seul distance construction de la liste des fleches d'après les numeros
				resume.setText(getString(R.string.ly_stat_groupe_explication));
				// Labels run "1" to the largest arrow count of any volley. For example, volleys of
				// 3 and 6 arrows give "1" to "6".
				for (Volee v : this.seanceTir)
					while (legende.size() < v.nombreFleche())
						legende.add(String.valueOf(legende.size() + 1));
			}

			// **************************************************************************************************************************
			// gestion de l'affichage du bouton trispot
			if ((this.seanceTir.getTypeCible() & CibleView.MASQUE_TRI) > 0)
				boutonTrispot.setVisibility(View.VISIBLE);
			else
				boutonTrispot.setVisibility(View.INVISIBLE);

			// **************************************************************************************************************************
			boutonsFleche = new ToggleButton[12];
			boutonsFleche[0] = (ToggleButton) findViewById(R.id.lyA2Button0);
			boutonsFleche[1] = (ToggleButton) findViewById(R.id.lyA2Button1);
			boutonsFleche[2] = (ToggleButton) findViewById(R.id.lyA2Button2);
			boutonsFleche[3] = (ToggleButton) findViewById(R.id.lyA2Button3);
			boutonsFleche[4] = (ToggleButton) findViewById(R.id.lyA2Button4);
			boutonsFleche[5] = (ToggleButton) findViewById(R.id.lyA2Button5);
			boutonsFleche[6] = (ToggleButton) findViewById(R.id.lyA2Button6);
			boutonsFleche[7] = (ToggleButton) findViewById(R.id.lyA2Button7);
			boutonsFleche[8] = (ToggleButton) findViewById(R.id.lyA2Button8);
			boutonsFleche[9] = (ToggleButton) findViewById(R.id.lyA2Button9);
			boutonsFleche[10] = (ToggleButton) findViewById(R.id.lyA2Button10);
			boutonsFleche[11] = (ToggleButton) findViewById(R.id.lyA2Button11);

			// Only the first 12 legend entries get a button, and they start checked so every arrow
			// is drawn at first. affiche_tout skips legend positions of 12 and above.
			for (int i = 0; i < boutonsFleche.length; i++) {
				if (i < legende.size()) {
					boutonsFleche[i].setTextOff(legende.get(i));
					boutonsFleche[i].setTextOn(legende.get(i));
					boutonsFleche[i].setEnabled(true);
					boutonsFleche[i].setClickable(true);
					boutonsFleche[i].setOnClickListener(this);
					boutonsFleche[i].setChecked(true);
				} else {
					boutonsFleche[i].setTextOn("---");
					boutonsFleche[i].setTextOff("---");
					boutonsFleche[i].setEnabled(false);
					boutonsFleche[i].setClickable(false);
					boutonsFleche[i].setChecked(false);
				}
			}

			mainCible.setType(this.seanceTir.getTypeCible(), seanceTir.isCompound());
			affiche_tout(this.seanceTir);

			// **************************************************************************************************************************
			// ecouteur sur le bouton TRISPOT
			boutonTrispot.setOnClickListener(new View.OnClickListener() {
				@Override
				// Au clic sur le bouton Trispto
				public void onClick(View v) {
					// Builds a copy of the session with the MASQUE_TRI bits cleared and each arrow moved
					// through getXmulticentre/getYmulticentre. Hiding the button afterwards allows
					// this conversion only once per init.
					Seance seanceTri = new Seance(StatGroupe.this.seanceTir.getTypeCible() & ~CibleView.MASQUE_TRI,
							StatGroupe.this.seanceTir.getIdTireur(), StatGroupe.this.seanceTir.getNomTireur(), StatGroupe.this.seanceTir.getNomArc(), StatGroupe.this.seanceTir.getTypeArc());

					for (Volee vol : StatGroupe.this.seanceTir) {
						seanceTri.addVolee(new Volee(vol.getTypeCible() & ~CibleView.MASQUE_TRI, vol.getDiametre(), null));
						for (Fleche f : vol) {
							Fleche fTri = new Fleche(mainCible.getXmulticentre(f.x, f.y), mainCible.getYmulticentre(f.x, f.y), f.getScore(),
									f.getDistance());
							seanceTri.addFleche(fTri);
						}
					}

					boutonTrispot.setVisibility(View.INVISIBLE);
					StatGroupe.this.seanceTir = seanceTri;

					// envoie des nouvelles données au CibleView
					mainCible.setType(seanceTri.getTypeCible(), seanceTri.isCompound());
					affiche_tout(seanceTri);
				}
			});

			// **************************************************************************************************************************
			// Ecouteur sur le touché de l'écran (zoom et déplacement)
			mainCible.setOnTouchListener(new View.OnTouchListener() {
				@Override
				// Au clic sur la cible
				public boolean onTouch(View v, MotionEvent event) {
					// xClic/yClic are in target units, while xOld/yOld hold raw screen pixels and
					// are converted only where they are used.
					int xClic = mainCible.getPointX(event.getX(0)), yClic = mainCible.getPointY(event.getY(0)); // conversion des coordonnées des points

					// Quelle action est issue du toucher de l'écran
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: // si c'est le clic de depart
						StatGroupe.modeTouch = MODE_SCROLL;
						xOld = event.getX(0);
						yOld = event.getY(0);
						break;
					case MotionEvent.ACTION_POINTER_DOWN: // si on deuxieme doigt entre en jeu
						StatGroupe.xOld = event.getX(0);
						StatGroupe.yOld = event.getY(0);
						StatGroupe.xOld2 = event.getX(1);
						StatGroupe.yOld2 = event.getY(1);
						// Two fingers closer than 10 px do not start a zoom, and the mode stays as
						// it was.
						double dist = Math.sqrt((xOld - xOld2) * (xOld - xOld2) + (yOld - yOld2) * (yOld - yOld2));
						if (dist > 10)
							modeTouch = MODE_ZOOM;
						break;
					case MotionEvent.ACTION_UP: // si l'on relache
					case MotionEvent.ACTION_POINTER_UP:
						// Lifting any finger ends both scroll and zoom. The remaining finger does
						// nothing until a new ACTION_DOWN.
						modeTouch = MODE_NONE;
						break;
					case MotionEvent.ACTION_MOVE: // Si l'on déplace
						if (modeTouch == MODE_SCROLL) {
							// Moves by the offset since the last event, then resets the reference
							// point, so each MOVE applies only its own increment.
							mainCible.deplaceDelta(mainCible.getPointX(xOld) - xClic, mainCible.getPointY(yOld) - yClic);
							xOld = event.getX(0);
							yOld = event.getY(0);
						}
						// xOld/yOld are not updated while zooming, so the ratio and zoom centre
						// always refer to the finger positions at the start of the pinch.
						if (modeTouch == MODE_ZOOM) {
							float xClic2 = event.getX(1), yClic2 = event.getY(1);
							// écart actuel entre les deux doigts
							double distanceAvant = Math.sqrt((event.getX(0) - xClic2) * (event.getX(0) - xClic2) + (event.getY(0) - yClic2) * (event.getY(0) - yClic2));
							// écart entre les deux doigts au début du zoom
							double distanceApres = Math.sqrt((xOld - xOld2) * (xOld - xOld2) + (yOld - yOld2) * (yOld - yOld2));
							if (distanceAvant > 10)
								mainCible.setZoomDelta((float) (distanceAvant / distanceApres), mainCible.getPointX((xOld + xOld2) / 2),
										mainCible.getPointY((yOld + yOld2) / 2));
						}
						break;
					}
					// Every event is consumed, so the view gets the whole gesture.
					return true;
				}
			});
		}
	}

	/**
	 * Draws the checked arrows, averages each arrow group's impacts, and circles only the group
	 * with the widest spread.
	 */
	private void affiche_tout(Seance seanceTir) {
		// préparation du rendu
		Volee voleeAffiche = new Volee(seanceTir.getTypeCible(), null, null); // Volée uniquement des fleche à afficher
		Fleche fAffiche = null;
		Point[] impact = new Point[12]; 
		Integer[] impactDiam = new Integer[12];
		Integer[] impactNombre = new Integer[12];
		Point O = new Point();
		Point M = new Point();
		int diametre = 0;
		int couleur = 1;
		boolean multiDist = seanceTir.isMultidistances();
		for (int j = 0; j < 12; j++) {
			impact[j] = new Point();
			impactNombre[j] = 0;
		}
		// construction des points d'impact
		for (Volee v : seanceTir) {
			for (Fleche f : v) {
				// Arrow numbers above 12 have no button and are ignored. Numbers start at 1 and
				// map to button index number-1.
				if (f.getNumero() < 13) {
					if (!multiDist) { 
						if (boutonsFleche[f.getNumero() - 1].isChecked()) { // si la fleche est une à afficher comme bien cochée
							voleeAffiche.addFleche(f);
							impact[f.getNumero() - 1].x += f.x;
							impact[f.getNumero() - 1].y += f.y;
							impactNombre[f.getNumero() - 1]++;
						}
					} else {
						if(legende.contains(f.getDistance()) && legende.indexOf(f.getDistance())<12){
							if (boutonsFleche[legende.indexOf(f.getDistance())].isChecked()) { // si la fleche est une à afficher comme bien cochée
								voleeAffiche.addFleche(f);
								// In multi-distance mode the displayed arrow's number is set to
								// its legend position + 1, so the group loop below matches it by
								// distance.
								fAffiche = voleeAffiche.getLastFleche();
								int num = legende.indexOf(f.getDistance());
								fAffiche.setNumero(num+1);
								impact[num].x += f.x;
								impact[num].y += f.y;
								impactNombre[num]++;
							}
						}
					}
				}
			}
		}
		// Trouver le max des cerclages
		for (int j = 0; j < 12; j++) {
			// Groups of fewer than 2 arrows, or with their button unchecked, are left out.
			if ((impactNombre[j] > 1) & (boutonsFleche[j].isChecked())) { // s'il y a un point d'impact en moins de 2 flèches on ne le traite pas et n'est pas decoché
				impact[j].x = impact[j].x / impactNombre[j];
				impact[j].y = impact[j].y / impactNombre[j];
				impactDiam[j] = 0;
				for (Fleche f : voleeAffiche) {
					if (f.getNumero() == j + 1) {
						M.x = f.x;
						M.y = f.y;
						// Keeps the largest distance from the group average point among that
						// group's arrows.
						impactDiam[j] = Math.max(impactDiam[j], distance(M, impact[j]));
					}
				}
				// Only the widest group is kept, and couleur is its zero-based index. If no group
				// qualifies, cerclage gets diameter 0 at a new Point with couleur 1.
				if (impactDiam[j] > diametre) { // changement de la couleur du cerclage
					diametre = impactDiam[j];
					O = impact[j];
					couleur = j;
				}
			}
		}
		mainCible.cerclage(O.x, O.y, diametre, couleur, true);

		// A per-archer background colour is used only when the meeting has more than one archer.
		if (MainActivity.reunionTir.getNombreTireur() > 1) {
			mainCible.setCouleurFond(encours + 1);
		} 
		mainCible.dessineImpact(voleeAffiche);
		mainCible.zoomMaxi();
	}

	/**
	 * Euclidean distance, truncated to int.
	 */
	private int distance(Point A, Point B) {
		return (int) Math.sqrt((A.x - B.x) * (A.x - B.x) + (A.y - B.y) * (A.y - B.y));
	}

	// **********************************************************************************************
	@Override
	public void onClick(View v) {
		// Any arrow toggle redraws from the current session, which is the trispot-converted one if
		// that conversion was applied.
		affiche_tout(this.seanceTir);

	}

	/**
	 * Intersects the perpendicular bisectors of AB and CB, written as lines y = a*x + b.
	 */
	public Point circumcenter(Point A, Point B, Point C) {
		// Calculate distances the midpoints and setup equations
		Point M = new Point((A.x + B.x) / 2, (A.y + B.y) / 2);
		float a1 = (A.x - B.x) / (B.y - A.y);
		float b1 = M.y - (M.x * a1);
		Point M1 = new Point((C.x + B.x) / 2, (C.y + B.y) / 2);
		float a2 = (C.x - B.x) / (B.y - C.y);
		float b2 = M1.y - (M1.x * a2);
		float x = (b2 - b1) / (a1 - a2);
		return new Point((int) x, (int) (a1 * x + b1));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The drawer toggle handles the home icon. Any other item closes the activity.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		else
		{
			finish();
			return super.onOptionsItemSelected(item);
		}
	}

	static final int MODE_SCROLL = 17;
	static final int MODE_ZOOM = 18;
	static final int MODE_NONE = 0;

	private static int modeTouch;
	private static float xOld2;
	private static float yOld2;
	private static float xOld;
	private static float yOld;

	// *****************************************************************
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click sur un tireur de la liste des drawer
		this.encours = position;
		this.seanceTir = new Seance(MainActivity.reunionTir.getSeance(position));

		init();

	}
}
