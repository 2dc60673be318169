/*
 * Draws an archery target face on an Android view, with arrow impacts, grey shadow impacts, a
 * scoring crosshair, coloured marker circles and a dimmed disabled look, and turns touch positions
 * into target coordinates and scores. All geometry uses target units in which 1000 is the outer
 * radius of one face. onDraw maps them to pixels with radius = half the smaller view side times
 * zoom, shifted by the pan deltaX/deltaY, and getPointX/getPointY invert that mapping. A type code
 * set through setType, setType2D or setType3D drives initView, which picks ring colours, zoom and
 * the face centres of multi-face layouts. getScore then finds the nearest face and turns the
 * distance into points by type, and impacts arrive as Volee objects that are read again on every
 * redraw.
 */
package champ.arc.score;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import champ.arc.fleche.Fleche;
import champ.arc.fleche.Volee;

/**
 * Cible d'arc
 * <p>
 * Dessin de la cible et des impacts, gestion du réticule et du zoom de la cible
 */
public class CibleView extends View {

    static final String TAG = "CibleView";

    /**
     * Type codes hold two fields: the low five bits (MASQUE_TYPE) give the face design and bits 5
     * to 7 (MASQUE_TRI) give the multi-face layout. TRISPOT_T is 96 + 2 = 98, so 98 & 0x1F is 2
     * (TRISPOT) and 98 & 0xE0 is 96. WORCESTERX5 is 143, which gives 15 and 128. Ring drawing and
     * most scoring switch on the masked design. getScore, getColorFond, pleinecran and imageCible
     * also look at the full code.
     */
    public final static int CIBLE_ANGLAISE = 1;
    public final static int TRISPOT = 2;
    public final static int REDUITE_6 = 3;
    public final static int REDUITE_5 = 4;
    public final static int CAMPAGNE = 5;
    public final static int HIT_MISS = 6;
    public final static int IMPERIAL = 7;
    public final static int BEURSAULT = 10;
    public final static int IFAA_FIELD = 11;
    public final static int IFAA_HUNTER = 12;
    public final static int IFAA_INDOOR = 13;
    public final static int IFAA_X1 = 14;
    public final static int WORCESTER = 15;
    public final static int IMAGE_3D = 16;
    public final static int IMAGE_2D = 17;
    public final static int MASQUE_TYPE = 0x1F;
    public final static int MASQUE_TRI = 0xE0;
    public final static int TRISPOT_H = 32 + TRISPOT;
    public final static int TRISPOT_V = 64 + TRISPOT;
    public final static int TRISPOT_T = 96 + TRISPOT;
    public final static int WORCESTERX5 = 128 + WORCESTER;
    public final static int IFAA_X5 = 128 + IFAA_X1;
    public final static int WORCESTERX2 = 32 + WORCESTER;

    /**
     * Values for modeColorActif. In onDraw, each arrow is coloured by its number (COLOR_FLECHE,
     * the default case), by the index of its distance (COLOR_DIST), by that index shifted into
     * slots 12 to 14 (COLOR_PIQUET), or with the single primary colour (COLOR_ACCENT).
     */
    public static final int COLOR_FLECHE = 0;
    public static final int COLOR_PIQUET = 1;
    public static final int COLOR_DIST = 2;
    public static final int COLOR_ACCENT = 3;
    private final Context ctx;

    /**
     * Code couleur du fond
     */
    private int codeCouleurFond;

    /**
     * Liste des couleurs des codecouleurs
     */
    private int couleur_impact[];

    /**
     * Type de la cible
     */
    private int typeCible = CIBLE_ANGLAISE;

    /**
     * Type de la cible 3D
     **/
    private int typeCible3D = 0;
    /**
     * Objet graphique de la cible 3D
     **/
    private Cible3D cible3D;
    /**
     * Menu image de la sélection de la cible 3D
     **/
    private static Bitmap menuCible3d;

    /**
     * Arc à poulies (compound) ?
     */
    private boolean compound;

    /**
     * Liste des impacts sur la cible (saisie)
     */
    private Volee listeImpact;
    /**
     * Liste des impacts sur la cible (ombre)
     */
    private Volee listeImpactOmbre;

    /**
     * Message affiché au centre de la cible
     */
    private String message;

    /**
     * Static, so one value is shared by every CibleView instance. Each initView call sets it back
     * to true and setEnabled changes it. When it is false, onDraw lays a half-transparent
     * background wash over the whole view.
     */
    private static boolean enabled = true;

    /**
     * Pinceau du réticule de l'impact de score
     */
    private Paint pinceauReticule;
    /**
     * Pinceau du centre de la cible
     */
    private Paint pinceauCentre;
    /**
     * Pinceau pour le fond du centre de la cible
     */
    private Paint pinceauCentrefond;
    /**
     * Pinceau pour le cerclage
     */
    private Paint pinceauCercle;
    /**
     * Liste des cerclages
     */
    private boolean cercle[];
    /**
     * Centre and size of each of the twelve marker circles, in target units, indexed by the same
     * slot as cercle. The slot also picks the colour from couleur_impact. onDraw passes the
     * cercleDiametre value as the circle radius and draws cross arms a quarter of it long.
     */
    private int cercleX[];
    private int cercleY[];
    private int cercleDiametre[];

    /**
     * Fill paints for ring 10 (centre) down to ring 1 (outer), and stroke paints for the line
     * around each ring. initView sets their colours per type and, for picture targets, reuses
     * paints 10, 9, 8, 5 and 1 as zone colours. onDraw resets the stroke width of the line paints
     * from the radius on every draw.
     */
    private Paint pinceau_cible_10;
    private Paint pinceau_cible_9;
    private Paint pinceau_cible_8;
    private Paint pinceau_cible_7;
    private Paint pinceau_cible_6;
    private Paint pinceau_cible_5;
    private Paint pinceau_cible_4;
    private Paint pinceau_cible_3;
    private Paint pinceau_cible_2;
    private Paint pinceau_cible_1;
    private Paint pinceau_cordon_10;
    private Paint pinceau_cordon_9;
    private Paint pinceau_cordon_8;
    private Paint pinceau_cordon_7;
    private Paint pinceau_cordon_6;
    private Paint pinceau_cordon_5;
    private Paint pinceau_cordon_4;
    private Paint pinceau_cordon_3;
    private Paint pinceau_cordon_2;
    private Paint pinceau_cordon_1;
    private Paint pinceau_fond;
    private Paint pinceauImpact;

    /**
     * Gestion des incréments de déplacement
     */
    private int deltaX = 0;
    /**
     * The pan is held in target units, not pixels. onDraw moves the drawn centre by deltaX *
     * radius / 1000 pixels and getPointX adds deltaX back, so a touch maps to the same target
     * point after any pan. The picture choice menu instead shifts by deltaX / 2 pixels.
     */
    private int deltaY = 0;

    /**
     * Number of faces onDraw draws (1, 2, 3 or 5), and the scale factor: the pixel radius of one
     * face is half the smaller view side times zoom.
     */
    private int multipleCible;
    private float zoom = 1.0f;
    /**
     * Offset of each face centre from the view centre, in target units, sized for the five-face
     * layouts. onDraw, getScore and the multicentre getters all read these same entries, so a
     * layout change must keep them in step with multipleCible.
     */
    private int multiCentreX[];
    private int multiCentreY[];
    /**
     * Arrow number within the volley. It is passed with compound to Fleche.toString when the
     * crosshair label is built.
     */
    private int numeroFleche;

    /**
     * Flèche en surbrillance
     */
    private Fleche evidence = null;

    /**
     * Mode de coloration des points d'impact sur la cible
     */
    private int modeColorActif = COLOR_FLECHE;


    /**
     * Crosshair state set by reticule(). When reticule is true, onDraw draws lines through
     * (reticuleX, reticuleY), given in target units, and labels them with the score getScore finds
     * at that point.
     */
    private boolean reticule = false;
    private int reticuleX = 0;
    private int reticuleY = 0;

    /**
     * Each constructor builds an empty Volee for the default type before initView, so onDraw can
     * iterate listeImpact even if no volley is ever passed in. initView itself creates the shadow
     * Volee.
     */
    public CibleView(Context context) {
        super(context);
        ctx = context;
        listeImpact = new Volee(typeCible, null, null);
        initView();
    }

    /**
     * Used when the view is inflated from a layout file. The setup is the same as in the
     * single-argument constructor.
     */
    public CibleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        listeImpact = new Volee(typeCible, null, null);
        initView();
    }

    /**
     * Same setup again, for inflation with a default style attribute.
     */
    public CibleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        listeImpact = new Volee(typeCible, null, null);
        initView();
    }

    /**
     * Makes the view square where the parent allows it. Both specs are reduced to sizes, the
     * smaller one is taken, and resolveSize keeps it unless a spec forces an exact size or a
     * tighter bound. For example, at-most specs of 1080 by 1700 px give d = 1080 and a 1080 by
     * 1080 view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);

        super.onMeasure(width, height);
        int d = Math.min(width, height);
        setMeasuredDimension(
                resolveSize(d, widthMeasureSpec),
                resolveSize(d, heightMeasureSpec));
    }

    /**
     * Returns the spec size as given for exact and at-most modes, and a fixed 150 px when the
     * parent leaves the size unspecified.
     */
    private int measure(int measureSpec) {
        int result;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // preferred size
            result = 150;
        } else {
            // measurement as given
            result = specSize;
        }
        return result;
    }

    /**
     * Rebuilds all drawing state from typeCible, typeCible3D, compound and codeCouleurFond, so
     * those fields must be set before it runs, as the setType methods do. It clears the shadow
     * impacts, message, crosshair, pan and marker circles, creates the paints, sets the multi-face
     * centres and the starting zoom, and then colours the rings by the masked design. Later
     * assignments to zoom win: a plain CIBLE_ANGLAISE starts at 1.5 and ends at 0.9 from the
     * switch.
     */
    private void initView() {
        initImpactOmbre();
        enabled = true;
        message = null;
        numeroFleche = 0;
        pinceau_cible_10 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_9 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_8 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_7 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_6 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cible_1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_10 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_9 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_8 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_7 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_6 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceau_cordon_10.setStyle(Paint.Style.STROKE);
        pinceau_cordon_9.setStyle(Paint.Style.STROKE);
        pinceau_cordon_8.setStyle(Paint.Style.STROKE);
        pinceau_cordon_7.setStyle(Paint.Style.STROKE);
        pinceau_cordon_6.setStyle(Paint.Style.STROKE);
        pinceau_cordon_5.setStyle(Paint.Style.STROKE);
        pinceau_cordon_4.setStyle(Paint.Style.STROKE);
        pinceau_cordon_3.setStyle(Paint.Style.STROKE);
        pinceau_cordon_2.setStyle(Paint.Style.STROKE);
        pinceau_cordon_1.setStyle(Paint.Style.STROKE);
        pinceau_fond = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinceauImpact = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Five slots cover the largest layouts (IFAA_X5 and WORCESTERX5). Only index 0 is reset
        // here. The other slots keep the values of an earlier type, and onDraw does not read them
        // because it stops at multipleCible.
        multiCentreX = new int[5];
        multiCentreY = new int[5];
        multiCentreX[0] = 0;
        multiCentreY[0] = 0;

        // Defaults for a single face. The type blocks and the switch below may replace both
        // values.
        multipleCible = 1;
        zoom = 1.5f;

        // isInEditMode is true only inside the layout editor preview. There the else branch paints
        // a fixed standard face with plain Color constants instead of reading the app's colour
        // resources.
        if (!isInEditMode()) {

            Resources r = getResources();
            // Fifteen colours. Slots 0 to 11 serve arrow numbers, distance indexes, marker circles
            // and the custom background, and each caller caps its index at 11. Slots 12 to 14
            // repeat two of those colours plus white for COLOR_PIQUET, which adds 12 to the
            // distance index and caps at 14.
            couleur_impact = new int[15];
            couleur_impact[0] = r.getColor(R.color.couleur_impact_0);
            couleur_impact[1] = r.getColor(R.color.couleur_impact_1);
            couleur_impact[2] = r.getColor(R.color.couleur_impact_2);
            couleur_impact[3] = r.getColor(R.color.couleur_impact_3);
            couleur_impact[4] = r.getColor(R.color.couleur_impact_4);
            couleur_impact[5] = r.getColor(R.color.couleur_impact_5);
            couleur_impact[6] = r.getColor(R.color.couleur_impact_6);
            couleur_impact[7] = r.getColor(R.color.couleur_impact_7);
            couleur_impact[8] = r.getColor(R.color.couleur_impact_8);
            couleur_impact[9] = r.getColor(R.color.couleur_impact_9);
            couleur_impact[10] = r.getColor(R.color.couleur_impact_10);
            couleur_impact[11] = r.getColor(R.color.couleur_impact_11);

            couleur_impact[12] = r.getColor(R.color.couleur_impact_8);
            couleur_impact[13] = r.getColor(R.color.couleur_impact_4);
            couleur_impact[14] = r.getColor(R.color.couleur_cible_blanc);

            // Crosshair paint, also used for the message text and the highlight disc of the
            // evidence arrow. onDraw changes its stroke width, text size and alignment whenever it
            // draws with it.
            pinceauReticule = new Paint(Paint.ANTI_ALIAS_FLAG);
            pinceauReticule.setSubpixelText(true);
            pinceauReticule.setStrokeWidth(3f);
            pinceauReticule.setColor(r.getColor(R.color.couleur_cible_reticule));

            // The centre paints draw the mean-impact cross: the 5 px background-coloured cross is
            // drawn first and outlines the 3 px centre-coloured one.
            pinceauCentre = new Paint(Paint.ANTI_ALIAS_FLAG);
            pinceauCentre.setStrokeWidth(3f);
            pinceauCentre.setColor(r.getColor(R.color.couleur_cible_centre));

            pinceauCentrefond = new Paint(Paint.ANTI_ALIAS_FLAG);
            pinceauCentrefond.setStrokeWidth(5f);
            pinceauCentrefond.setColor(r.getColor(R.color.couleur_cible_centre_fond));

            // Stroke-only paint for the marker circles. onDraw sets its colour per slot and its
            // width from the radius, so the values here are only starting values.
            pinceauCercle = new Paint(Paint.ANTI_ALIAS_FLAG);
            pinceauCercle.setColor(r.getColor(R.color.couleur_cible_cercle));
            pinceauCercle.setStyle(Paint.Style.STROKE);
            pinceauCercle.setStrokeWidth(5f);

            // Three faces 1200 units apart in a row. At zoom 0.55 the half-width of a square view
            // covers 1000 / 0.55, about 1818 units. The trispot design draws rings only out to
            // half the radius, so the outer faces reach 1200 + 500 = 1700 units and stay inside
            // the view.
            if (typeCible == TRISPOT_H) {
                multipleCible = 3;
                zoom = 0.55f;

                multiCentreX[0] = -1200;
                multiCentreY[0] = 0;
                multiCentreX[1] = 0;
                multiCentreY[1] = 0;
                multiCentreX[2] = 1200;
                multiCentreY[2] = 0;
            }
            // Same spacing as the horizontal layout, turned into a column.
            if (typeCible == TRISPOT_V) {
                multipleCible = 3;
                zoom = 0.55f;
                multiCentreX[0] = 0;
                multiCentreY[0] = -1200;
                multiCentreX[1] = 0;
                multiCentreY[1] = 0;
                multiCentreX[2] = 0;
                multiCentreY[2] = 1200;
            }
            // Triangle layout: two faces 600 units either side at y = 500 and one face at y =
            // -500. Screen y grows downward in onDraw, so the single face sits on top.
            if (typeCible == TRISPOT_T) {
                multipleCible = 3;
                zoom = 0.75f;
                multiCentreX[0] = -600;
                multiCentreY[0] = 500;
                multiCentreX[1] = 0;
                multiCentreY[1] = -500;
                multiCentreX[2] = 600;
                multiCentreY[2] = 500;
            }
            // Two faces, at y = -700 and y = 700. Slot 2 copies slot 1 because getScore and the
            // multicentre getters always compare three centres for any layout bit. With the copy,
            // a point nearer the lower face resolves to slot 1 or slot 2, which are the same
            // centre.
            if (typeCible == WORCESTERX2) {
                multipleCible = 2;
                zoom = 0.75f;
                multiCentreX[0] = 0;
                multiCentreY[0] = -700;
                multiCentreX[1] = 0;
                multiCentreY[1] = 700;
                multiCentreX[2] = 0;
                multiCentreY[2] = 700;
            }
            // Single Worcester face. The switch below sets no zoom for this design, so this 1.4
            // stays, as do the 0.75 of WORCESTERX2 and the 0.55 of WORCESTERX5.
            if (typeCible == WORCESTER) {
                zoom = 1.4f;
            }
            // Five faces: one at the centre and four at the corners (±800, ±800), each about 1131
            // units from the middle one.
            if ((typeCible == IFAA_X5) || (typeCible == WORCESTERX5)) {
                multipleCible = 5;
                zoom = 0.55f;
                multiCentreX[0] = 0;
                multiCentreY[0] = 0;
                multiCentreX[1] = 800;
                multiCentreY[1] = 800;
                multiCentreX[2] = 800;
                multiCentreY[2] = -800;
                multiCentreX[3] = -800;
                multiCentreY[3] = 800;
                multiCentreX[4] = -800;
                multiCentreY[4] = -800;

            }
            // Picture target. The zone paints get the heart, kill, wound, hit and silhouette
            // colours, which onDraw uses for paths 4 down to 0; no case of the switch below
            // matches 16 or 17, so these colours stay. With a picture number, the shape is loaded
            // as a Cible3D. With number 0, the choice menu bitmap is decoded instead; it is kept
            // in a static field shared by all instances and read by onDraw and getMenu.
            if (typeCible == IMAGE_3D) {
                multipleCible = 1;
                zoom = 1.0f;
                multiCentreX[0] = 0;
                multiCentreY[0] = 0;
                pinceau_cible_10.setColor(r.getColor(R.color.couleur_coeur));
                pinceau_cible_9.setColor(r.getColor(R.color.couleur_tue));
                pinceau_cible_8.setColor(r.getColor(R.color.couleur_blesse));
                pinceau_cible_5.setColor(r.getColor(R.color.couleur_touche));
                pinceau_cible_1.setColor(r.getColor(R.color.couleur_silhouette));
                if (typeCible3D != 0) {
                    cible3D = new Cible3D(typeCible3D, true);
                } else {
                    menuCible3d = BitmapFactory.decodeResource(getResources(), R.drawable.menu3d);
                    zoom = 1.0f;
                }
            }
            // The flat picture target differs only in passing false to Cible3D. onDraw draws just
            // paths 0 to 2 for it, and getScore tests paths 1 and 2.
            if (typeCible == IMAGE_2D) {
                multipleCible = 1;
                zoom = 1.0f;
                multiCentreX[0] = 0;
                multiCentreY[0] = 0;
                pinceau_cible_10.setColor(r.getColor(R.color.couleur_coeur));
                pinceau_cible_9.setColor(r.getColor(R.color.couleur_tue));
                pinceau_cible_8.setColor(r.getColor(R.color.couleur_blesse));
                pinceau_cible_5.setColor(r.getColor(R.color.couleur_touche));
                pinceau_cible_1.setColor(r.getColor(R.color.couleur_silhouette));
                if (typeCible3D != 0) {
                    cible3D = new Cible3D(typeCible3D, false);
                } else {
                    menuCible3d = BitmapFactory.decodeResource(getResources(), R.drawable.menu3d);
                    zoom = 1.0f;
                }
            }
            pinceau_fond.setColor(r.getColor(R.color.couleur_cible_fond));

            // The trispot variants reach the TRISPOT case through the mask (34, 66 and 98 all give
            // 2), WORCESTERX2 and WORCESTERX5 reach WORCESTER, and IFAA_X5 reaches IFAA_X1.
            // Designs that draw fewer rings set only those paints: REDUITE_5 stops at ring 5, and
            // the IFAA and hit-miss faces stop at ring 5, 6 or 7.
            switch (typeCible & MASQUE_TYPE) {
                case CIBLE_ANGLAISE:
                case IMPERIAL:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_bleu));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_cible_bleu));

                    pinceau_cible_4.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_3.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_2.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_1.setColor(r.getColor(R.color.couleur_cible_blanc));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_cible_cordon_blanc));
                    pinceau_cordon_4.setColor(r.getColor(R.color.couleur_cible_cordon_blanc));
                    pinceau_cordon_3.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_2.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_1.setColor(r.getColor(R.color.couleur_cible_cordon_noir));

                    // Replaces any zoom set above for this design. IMPERIAL shares the colours and
                    // size of the ten-ring face and differs only in how it scores.
                    zoom = 0.9f;
                    break;
                case WORCESTER:

                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_4.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_3.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_1.setColor(r.getColor(R.color.couleur_cible_fond));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_4.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_3.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_1.setColor(r.getColor(R.color.couleur_cible_fond));

                    break;
                case REDUITE_6:
                case TRISPOT:
                case TRISPOT_H:
                case TRISPOT_V:
                case TRISPOT_T:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_bleu));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_4.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_3.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_1.setColor(r.getColor(R.color.couleur_cible_fond));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_4.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_3.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_1.setColor(r.getColor(R.color.couleur_cible_fond));
                    break;
                case REDUITE_5:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_bleu));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_cible_bleu));
                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    zoom = 1.4f;
                    break;
                case CAMPAGNE:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_noir));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_4.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_3.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_1.setColor(r.getColor(R.color.couleur_cible_fond));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_4.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_3.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cordon_1.setColor(r.getColor(R.color.couleur_cible_fond));

                    zoom = 1.4f;
                    break;
                // Hit-or-miss face: yellow centre with red and blue rings. With zoom 2.0, a 1000
                // px square view gets a 1000 px face radius, so only the inner 500 units are in
                // view.
                case HIT_MISS:

                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_jaune));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_bleu));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_bleu));

                    pinceau_fond.setColor(r.getColor(R.color.couleur_cible_bleu));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_rouge));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_bleu));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_bleu));

                    zoom = 2.0f;
                    break;
                // Beursault face: rings 10 to 3 are white with black lines, and rings 2 and 1 are
                // background with white lines. onDraw thickens the lines of rings 10, 7 and 3 and
                // shrinks the inner radii with coef_beursault.
                case BEURSAULT:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_4.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_3.setColor(r.getColor(R.color.couleur_cible_blanc));
                    pinceau_cible_2.setColor(r.getColor(R.color.couleur_cible_fond));
                    pinceau_cible_1.setColor(r.getColor(R.color.couleur_cible_fond));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_4.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_3.setColor(r.getColor(R.color.couleur_cible_cordon_noir));
                    pinceau_cordon_2.setColor(r.getColor(R.color.couleur_cible_cordon_blanc));
                    pinceau_cordon_1.setColor(r.getColor(R.color.couleur_cible_cordon_blanc));

                    zoom = 1.1f;
                    break;
                case IFAA_FIELD:

                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_IFAA_noir));

                    zoom = 1.4f;
                    break;
                case IFAA_HUNTER:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_IFAA_noir));

                    pinceau_fond.setColor(r.getColor(R.color.couleur_IFAA_noir));

                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_IFAA_noir));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_IFAA_noir));

                    zoom = 1.4f;
                    break;
                case IFAA_INDOOR:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cible_6.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cible_5.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_6.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_5.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    break;
                case IFAA_X1:
                    pinceau_cible_10.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_9.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cible_8.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cible_7.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cordon_10.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cordon_9.setColor(r.getColor(R.color.couleur_IFAA_blanc));
                    pinceau_cordon_8.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    pinceau_cordon_7.setColor(r.getColor(R.color.couleur_IFAA_bleu));
                    break;
            }

            // Runs after the switch, so it decides the background paint. A code from 1 to 12
            // (setCouleurFond caps it at 12) picks couleur_impact[code - 1], capped again at 11; 0
            // or less uses the standard background colour. Code 12, for example, gives slot 11.
            if (codeCouleurFond > 0) {
                pinceau_fond.setColor(couleur_impact[Math.min(codeCouleurFond - 1, 11)]);
            } else {
                pinceau_fond.setColor(r.getColor(R.color.couleur_cible_fond));
            }
        } else {
            // Layout editor preview: a standard ten-ring palette with fixed colours and the
            // ten-ring zoom.
            pinceau_fond.setColor(Color.WHITE);
            pinceau_cible_10.setColor(Color.YELLOW);
            pinceau_cible_9.setColor(Color.YELLOW);
            pinceau_cible_8.setColor(Color.RED);
            pinceau_cible_7.setColor(Color.RED);
            pinceau_cible_6.setColor(Color.BLUE);
            pinceau_cible_5.setColor(Color.BLUE);
            pinceau_cible_4.setColor(Color.BLACK);
            pinceau_cible_3.setColor(Color.BLACK);
            pinceau_cible_2.setColor(Color.WHITE);
            pinceau_cible_1.setColor(Color.WHITE);

            pinceau_cordon_10.setColor(Color.BLACK);
            pinceau_cordon_9.setColor(Color.BLACK);
            pinceau_cordon_8.setColor(Color.BLACK);
            pinceau_cordon_7.setColor(Color.BLACK);
            pinceau_cordon_6.setColor(Color.BLACK);
            pinceau_cordon_5.setColor(Color.WHITE);
            pinceau_cordon_4.setColor(Color.WHITE);
            pinceau_cordon_3.setColor(Color.BLACK);
            pinceau_cordon_2.setColor(Color.BLACK);
            pinceau_cordon_1.setColor(Color.BLACK);

            zoom = 0.9f;
        }
        // Reset last, so a type change starts centred, with no crosshair and all marker circles
        // hidden.
        deltaX = 0;
        deltaY = 0;
        reticule = false;
        initCercle();

    }

    /**
     * This draws a circle in canvas pixels and skips it when its bounding square lies wholly off
     * the canvas. When all four canvas corners fall inside the circle (compared as squared
     * distances, with no square root), a single drawPaint covers the canvas instead of a circle
     * far larger than the view, as happens when zoomed far in. A ring line (stroke) is still drawn
     * as a circle, since drawPaint would fill the canvas with it.
     */
    private void cercle(Canvas c, float centreX, float centreY, float radius, Paint pinceau) {

        if ((centreX + radius > 0) && (centreY + radius > 0) && (centreX - radius < c.getWidth()) && (centreY - radius < c.getHeight())) {
            // Si les quatre coins sont dans le cercle, tout le canevas est peint
            float dist = Math.max(Math.max((centreY * centreY + centreX * centreX),
                    ((c.getWidth() - centreX) * (c.getWidth() - centreX) + centreY * centreY)),
                    Math.max((centreX * centreX + (c.getHeight() - centreY) * (c.getHeight() - centreY)),
                            ((c.getWidth() - centreX) * (c.getWidth() - centreX) + (c.getHeight() - centreY) * (c.getHeight() - centreY))));
            if (dist < (radius * radius) && pinceau.getStyle() != Paint.Style.STROKE) {
                c.drawPaint(pinceau);
            } else {
                c.drawCircle(centreX, centreY, radius, pinceau);
            }
        }
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Pixel radius of one face: half the smaller measured side times zoom. On a 1000 by 1000
        // view at zoom 0.9 it is 450 px, so one target unit is 0.45 px.
        int centreX = getMeasuredWidth() / 2;
        int centreY = getMeasuredHeight() / 2;
        int radius = (int) (Math.min(centreX, centreY) * zoom);

        // Line width scales with the radius and never drops under 1 px; a 450 px radius gives 1.35
        // px. Every line paint gets this width at the start of each draw, and the Beursault branch
        // then widens three of them.
        float epaisseur = Math.max(0.003f * radius, 1f);
        pinceau_cordon_10.setStrokeWidth(epaisseur);
        pinceau_cordon_1.setStrokeWidth(epaisseur);
        pinceau_cordon_2.setStrokeWidth(epaisseur);
        pinceau_cordon_3.setStrokeWidth(epaisseur);
        pinceau_cordon_4.setStrokeWidth(epaisseur);
        pinceau_cordon_5.setStrokeWidth(epaisseur);
        pinceau_cordon_6.setStrokeWidth(epaisseur);
        pinceau_cordon_7.setStrokeWidth(epaisseur);
        pinceau_cordon_8.setStrokeWidth(epaisseur);
        pinceau_cordon_9.setStrokeWidth(epaisseur);
        // Panning moves the drawn centre the opposite way. A deltaX of 100 units at a 450 px
        // radius moves it 45 px left, so the target point at x = 100 comes to the view centre.
        centreX = centreX - (deltaX * radius / 1000);
        centreY = centreY - (deltaY * radius / 1000);

        // The layout editor preview draws only the outer ring fill and its line.
        if (isInEditMode()) {
            int cibleX = centreX + (multiCentreX[0] * radius / 1000);
            int cibleY = centreY + (multiCentreY[0] * radius / 1000);
            cercle(canvas, cibleX, cibleY, radius, pinceau_cible_1);
            cercle(canvas, cibleX, cibleY, radius, pinceau_cordon_1);
        } else {

            // The background fills the whole view first. Every later shape is painted over it in
            // this order: faces, crosshair, marker circles, shadow impacts, impacts, mean cross,
            // message and the disabled wash.
            canvas.drawPaint(pinceau_fond);

            int cibleX, cibleY;
            // Stays 0 for every design except Beursault, so the unit offsets subtracted from the
            // ring radii below vanish for the other designs.
            float coef_beursault = 0;

            for (int i = 0; i < multipleCible; i++) {

                cibleX = centreX + (multiCentreX[i] * radius / 1000);
                cibleY = centreY + (multiCentreY[i] * radius / 1000);

                // With a picture type but no picture chosen, the choice menu is drawn centred, or
                // from the left or top edge when the bitmap is larger than the view, and moved by
                // half the pan. getMenu applies the same offsets to map a touch back to a cell.
                if (((typeCible == IMAGE_3D) || (typeCible == IMAGE_2D)) && (typeCible3D == 0)) {
                    float x = 0;
                    if (getMeasuredWidth() > menuCible3d.getWidth()) {
                        x = (getMeasuredWidth() - menuCible3d.getWidth()) / 2;
                    }
                    float y = 0;
                    if (getMeasuredHeight() > menuCible3d.getHeight()) {
                        y = (getMeasuredHeight() - menuCible3d.getHeight()) / 2;
                    }
                    canvas.drawBitmap(menuCible3d, -deltaX / 2 + x, -deltaY / 2 + y, null);


                } else {

                    if ((typeCible == IMAGE_3D) && (typeCible3D > 0)) {
                        // Picture paths are in half target units, hence the scale 2 * radius /
                        // 1000. A path point at 250 maps to 250 * 2 * 450 / 1000 = 225 px from the
                        // centre on a 450 px radius, the same place as target point 500, and
                        // getScore halves its point to match. Paths go from the outline (0) to the
                        // heart (4), so each inner zone is painted over the outer one.
                        // Path.transform overwrites dessin each time, which lets one Path be
                        // reused.
                        Matrix matrix = new Matrix();
                        matrix.postScale(2 * radius / 1000f, 2 * radius / 1000f);
                        matrix.postTranslate(centreX, centreY);
                        Path dessin = new Path();
                        cible3D.getPath(0).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_1);
                        cible3D.getPath(1).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_5);
                        cible3D.getPath(2).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_8);
                        cible3D.getPath(3).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_9);
                        cible3D.getPath(4).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_10);
                    } else if ((typeCible == IMAGE_2D) && (typeCible3D > 0)) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(2 * radius / 1000f, 2 * radius / 1000f);
                        matrix.postTranslate(centreX, centreY);
                        Path dessin = new Path();
                        cible3D.getPath(0).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_1);
                        cible3D.getPath(1).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_5);
                        cible3D.getPath(2).transform(matrix, dessin);
                        canvas.drawPath(dessin, pinceau_cible_8);
                    } else {

                        // coef_beursault is pixels per target unit, so each ring below loses a
                        // fixed number of units on top of its tenth-of-radius step. Ring 4 ends at
                        // 700 - 28 = 672 units, ring 7 at 400 - 137 = 263 and ring 10 at 100 - 54
                        // = 46. The three wide lines are radius / 20 pixels, or 22 px at a 450 px
                        // radius.
                        if ((typeCible & MASQUE_TYPE) == BEURSAULT) {
                            pinceau_cordon_10.setStrokeWidth(Math.max(1, radius / 20));
                            pinceau_cordon_7.setStrokeWidth(Math.max(1, radius / 20));
                            pinceau_cordon_3.setStrokeWidth(Math.max(1, radius / 20));
                            coef_beursault = radius / 1000f;
                        }

                        // Rings 1 to 4 exist only on the ten-ring, imperial and Beursault faces;
                        // other designs start at ring 5 or 6. Each ring draws its fill and then
                        // its line at the same radius, largest first, so the inner fills cover the
                        // outer ones.
                        if (((typeCible & MASQUE_TYPE) == CIBLE_ANGLAISE) ||
                                ((typeCible & MASQUE_TYPE) == IMPERIAL)||
                                ((typeCible & MASQUE_TYPE) == BEURSAULT)) {
                            cercle(canvas, cibleX, cibleY, radius, pinceau_cible_1);
                            cercle(canvas, cibleX, cibleY, radius, pinceau_cordon_1);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.9), pinceau_cible_2);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.9), pinceau_cordon_2);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.8), pinceau_cible_3);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.8), pinceau_cordon_3);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.7 - 28 * coef_beursault), pinceau_cible_4);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.7 - 28 * coef_beursault), pinceau_cordon_4);
                        }

                        if (((typeCible & MASQUE_TYPE) == CIBLE_ANGLAISE) ||
                                ((typeCible & MASQUE_TYPE) == IMPERIAL)||
                                ((typeCible & MASQUE_TYPE) == BEURSAULT)||
                                ((typeCible & MASQUE_TYPE) == REDUITE_5)||
                                ((typeCible & MASQUE_TYPE) == IFAA_INDOOR)){
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.6 - 56 * coef_beursault), pinceau_cible_5);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.6 - 56 * coef_beursault), pinceau_cordon_5);
                        }
                        // This test compares the full code, so only the five-face IFAA layout
                        // skips ring 6; the single IFAA_X1 still draws it.
                        if (typeCible != IFAA_X5) {
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.5 - 84 * coef_beursault), pinceau_cible_6);
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.5 - 84 * coef_beursault), pinceau_cordon_6);
                        }
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.4 - 137 * coef_beursault), pinceau_cible_7);
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.4 - 137 * coef_beursault), pinceau_cordon_7);
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.3 - 126 * coef_beursault), pinceau_cible_8);
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.3 - 126 * coef_beursault), pinceau_cordon_8);
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.2 - 90 * coef_beursault), pinceau_cible_9);
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.2 - 90 * coef_beursault), pinceau_cordon_9);
                        cercle(canvas, cibleX, cibleY, (float) (radius * 0.1) - 54 * coef_beursault, pinceau_cible_10);
                        // All trispot layouts mask to TRISPOT, so the line around ring 10 is left
                        // out for a compound bow on any of them.
                        if (!compound || ((typeCible & MASQUE_TYPE) != TRISPOT)) {
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.1) - 54 * coef_beursault, pinceau_cordon_10);
                        }

                        // Inner ring at 5% of the radius (50 units), stroked only, with ring 10's
                        // line paint. The listed designs have no such ring.
                        if (((typeCible & MASQUE_TYPE) != IFAA_X1) &&
                                ((typeCible & MASQUE_TYPE) != IFAA_INDOOR) &&
                                ((typeCible & MASQUE_TYPE) != HIT_MISS) &&
                                ((typeCible & MASQUE_TYPE) != WORCESTER) &&
                                ((typeCible & MASQUE_TYPE) != BEURSAULT)) {
                            cercle(canvas, cibleX, cibleY, (float) (radius * 0.05), pinceau_cordon_10);
                        }

                        // Small centre cross reaching 1% of the radius each way, for example 4.5
                        // px at a 450 px radius.
                        if (((typeCible & MASQUE_TYPE) != IFAA_X1) &&
                                ((typeCible & MASQUE_TYPE) != IFAA_INDOOR) &&
                                ((typeCible & MASQUE_TYPE) != WORCESTER) &&
                                ((typeCible & MASQUE_TYPE) != CAMPAGNE) &&
                                ((typeCible & MASQUE_TYPE) != BEURSAULT)) {
                            canvas.drawLine((float) (cibleX - radius * 0.01), cibleY, (float) (cibleX + radius * 0.01), cibleY, pinceau_cordon_10);
                            canvas.drawLine(cibleX, (float) (cibleY - radius * 0.01), cibleX, (float) (cibleY + radius * 0.01), pinceau_cordon_10);
                        }

                        // IFAA X and indoor faces get a diagonal X mark, 5% of the radius wide and
                        // 7% high each way, instead of the cross.
                        if (((typeCible & MASQUE_TYPE) == IFAA_X1) || ((typeCible & MASQUE_TYPE) == IFAA_INDOOR)) {
                            canvas.drawLine((float) (cibleX - radius * 0.05), (float) (cibleY + radius * 0.07), (float) (cibleX + radius * 0.05), (float) (cibleY - radius * 0.07), pinceau_cordon_10);
                            canvas.drawLine((float) (cibleX + radius * 0.05), (float) (cibleY + radius * 0.07), (float) (cibleX - radius * 0.05), (float) (cibleY - radius * 0.07), pinceau_cordon_10);
                        }
                    }
                }
            }

            // Each crosshair line is drawn first in the background colour at 2.5 times the base
            // width, then in the crosshair colour at twice the base width, so a thin border of
            // background shows on both sides. The label is 10% of the radius high and sits on a
            // background box. The box top uses the font's top metric and its width comes from
            // measureText, so it runs from 4 px right of the line to the end of the text plus 6
            // px.
            if (reticule) {
                int X = centreX + (reticuleX * radius / 1000);
                int Y = centreY + (reticuleY * radius / 1000);
                pinceauReticule.setStrokeWidth(2 * epaisseur);
                pinceau_fond.setStrokeWidth(2.5f * epaisseur);

                canvas.drawLine(X, 0, X, getMeasuredHeight(), pinceau_fond);
                canvas.drawLine(0, Y, getMeasuredWidth(), Y, pinceau_fond);

                pinceauReticule.setTextSize((int) ((float) radius * 0.1));
                pinceauReticule.setFakeBoldText(true);
                canvas.drawRect(X + 4, Y - 4 - Math.abs(pinceauReticule.getFontMetricsInt().top), X + 6 + pinceauReticule.measureText(getScoreToString(reticuleX, reticuleY, compound, numeroFleche)), Y - 4, pinceau_fond);
                canvas.drawText(getScoreToString(reticuleX, reticuleY, compound, numeroFleche), X + 5, Y - 8, pinceauReticule);

                canvas.drawLine(X, 0, X, getMeasuredHeight(), pinceauReticule);
                canvas.drawLine(0, Y, getMeasuredWidth(), Y, pinceauReticule);
            }

            // Cercle
            for (int i = 0; i < 12; i++) {
                // Each slot with its flag set draws a ring and a small cross at its centre,
                // coloured by slot. Sizes follow the same units-to-pixels rule as the faces: a
                // value of 200 at a 450 px radius gives a 90 px circle and 22 px arms.
                if (cercle[i]) {
                    int X = centreX + (cercleX[i] * radius / 1000);
                    int Y = centreY + (cercleY[i] * radius / 1000);
                    pinceauCercle.setStrokeWidth(4f * epaisseur);
                    pinceauCercle.setColor(couleur_impact[Math.min(i, 11)]);
                    cercle(canvas, X, Y, cercleDiametre[i] * radius / 1000, pinceauCercle);
                    int d = cercleDiametre[i] * radius / 1000 / 4;
                    canvas.drawLine(X - d, Y, X + d, Y, pinceauCercle);
                    canvas.drawLine(X, Y - d, X, Y + d, pinceauCercle);
                }
            }


            // Impact dots have a radius of 16 target units (radius / 62.5) but no less than
            // 2.5/160 of the view width. On a view 1000 px wide with a 450 px radius, that is
            // max(7.2, 15.6), cast to 15 px.
            int tailleImpact = (int) Math.max(radius / 62.5, getMeasuredWidth() * 2.5 / 160);


            // Shadow impacts are drawn first in light grey, so the current volley is painted over
            // them.
            for (Fleche flecheEnCours : listeImpactOmbre.listeFleches) {

                int X = centreX + (flecheEnCours.x * radius / 1000);
                int Y = centreY + (flecheEnCours.y * radius / 1000);

                pinceauImpact.setColor(Color.LTGRAY);

                cercle(canvas, X, Y, tailleImpact, pinceauImpact);
            }

            // Screen positions of the current arrows are summed in the loop to place the mean
            // cross afterwards.
            int moyX = 0;
            int moyY = 0;

            // Impact de flèche
            for (Fleche flecheEnCours : listeImpact.listeFleches) {

                int X = centreX + (flecheEnCours.x * radius / 1000);
                int Y = centreY + (flecheEnCours.y * radius / 1000);

                moyX = moyX + X;
                moyY = moyY + Y;

                // Matching is by reference. The highlighted arrow gets a disc twice the dot size
                // in the crosshair colour, drawn before its own dot so the dot sits in its middle.
                if (flecheEnCours == evidence) {
                    cercle(canvas, X, Y, tailleImpact * 2, pinceauReticule);
                }

                // COLOR_DIST and COLOR_PIQUET look up the arrow's distance, as text, in
                // MainActivity's distance list and use that index as the colour slot, capped at
                // 11, or at 14 after adding 12. The default uses arrow number - 1, so arrow 1
                // takes slot 0 and all arrows past 12 share slot 11.
                switch (modeColorActif) {
                    case COLOR_DIST:
                        int coul = MainActivity.cherche(MainActivity.getListeDistance(), String.valueOf(flecheEnCours.getDistance()));
                        pinceauImpact.setColor(couleur_impact[Math.min(coul, 11)]);
                        break;
                    case COLOR_PIQUET:
                        int coul_1 = MainActivity.cherche(MainActivity.getListeDistance(), String.valueOf(flecheEnCours.getDistance()));
                        pinceauImpact.setColor(couleur_impact[Math.min(coul_1 + 12, 14)]);
                        break;
                    case COLOR_ACCENT:
                        pinceauImpact.setColor(getResources().getColor(R.color.primaire));
                        break;
                    default:
                        pinceauImpact.setColor(couleur_impact[Math.min(flecheEnCours.getNumero() - 1, 11)]);
                        break;
                }
                // Outline, fill, outline: the second stroke with ring 9's line paint lies over the
                // edge of the fill, so the outline shows in full.
                cercle(canvas, X, Y, tailleImpact, pinceau_cordon_9);
                cercle(canvas, X, Y, tailleImpact, pinceauImpact);
                cercle(canvas, X, Y, tailleImpact, pinceau_cordon_9);
            }
            // The mean cross is drawn only for two or more arrows on a single face, since a mean
            // over separate faces would fall between them. The division is integer division:
            // screen x values 300, 340 and 410 give 1050 / 3 = 350.
            if (listeImpact.nombreFleche() > 1 && multipleCible <= 1) {
                moyX = moyX / listeImpact.nombreFleche();
                moyY = moyY / listeImpact.nombreFleche();
                // The background-coloured cross is 1 px longer at each end and 5 px wide, drawn
                // under the 3 px centre-coloured cross.
                canvas.drawLine((float) (moyX - radius * 0.05) - 1, moyY, 1 + (float) (moyX + radius * 0.05), moyY, pinceauCentrefond);
                canvas.drawLine(moyX, (float) (moyY - radius * 0.05) - 1, moyX, 1 + (float) (moyY + radius * 0.05), pinceauCentrefond);
                canvas.drawLine((float) (moyX - radius * 0.05), moyY, (float) (moyX + radius * 0.05), moyY, pinceauCentre);
                canvas.drawLine(moyX, (float) (moyY - radius * 0.05), moyX, (float) (moyY + radius * 0.05), pinceauCentre);
            }
        }
        // The message text is 30% of the radius high and centred horizontally on the face centre.
        // centreY is its baseline, so the text sits just above the centre.
        if (message != null) {
            pinceauReticule.setTextSize((int) ((float) radius * 0.3));
            pinceauReticule.setFakeBoldText(true);
            pinceauReticule.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(message, centreX, centreY, pinceauReticule);
        }

        // Disabled look: the background paint at alpha 128 is laid over everything drawn so far.
        if (!enabled) {
            pinceau_fond.setAlpha(128);
            canvas.drawPaint(pinceau_fond);
        }
    }

    /**
     * Cerclage de la cible
     *
     * @param x       abscisse du centre du cercle
     * @param y       ordonnée du centre du cercle
     * @param d       diamètre du cercle
     * @param col     indice du cercle et de sa couleur
     * @param effacer efface les autres cercles ?
     */
    public void cerclage(int x, int y, int d, int col, boolean effacer) {

        // Clearing, when asked, happens before the new slot is set, so the call always leaves slot
        // col shown. col must be 0 to 11, or the array access throws. Values are in target units,
        // and d is drawn as the circle radius.
        if (effacer) {
            for (int i = 0; i < 12; i++) {
                cercle[i] = false;
            }
        }
        cercle[col] = true;
        cercleX[col] = x;
        cercleY[col] = y;
        cercleDiametre[col] = d;
    }

    /**
     * New arrays replace any previous ones, so every slot is hidden and its position and size go
     * back to 0. initView calls this on each type change.
     */
    public void initCercle() {
        cercle = new boolean[12];
        cercleX = new int[12];
        cercleY = new int[12];
        cercleDiametre = new int[12];
        for (int i = 0; i < 12; i++) {
            cercle[i] = false;
        }
    }


    /**
     * Affiche le réticule pour l'impact du score
     *
     * @param x              abscisse du réticule
     * @param y              ordonnée du réticule
     * @param actif          réticule actif ?
     * @param isCompound     arc à poulies ?
     * @param numeroDeFleche numéro de la flèche dans la volée
     */

    public void reticule(int x, int y, boolean actif, boolean isCompound, int numeroDeFleche) {
        // Also makes the view visible and records compound and the arrow number. Both the
        // crosshair label and the ring 10 line of trispot faces read these. x and y are in target
        // units, as returned by getPointX and getPointY.
        setVisibility(VISIBLE);
        reticuleX = x;
        reticuleY = y;
        reticule = actif;
        compound = isCompound;
        numeroFleche = numeroDeFleche;

        this.invalidate();
    }

    /**
     * Zoom
     */
    public void setZoom(float newzoom) {
        // Relative: the factor multiplies the current zoom, so 0.9 followed by 1.2 gives 1.08. The
        // pan is left unchanged, so the view scales about the target point (deltaX, deltaY), which
        // stays at the view centre.
        this.zoom *= newzoom;
        this.invalidate();
    }

    /**
     * INVISIBLE hides the view but keeps its place in the layout. montre and reticule make it
     * visible again.
     */
    public void cache() {
        setVisibility(INVISIBLE);
    }

    public void montre() {
        setVisibility(VISIBLE);
    }

    public void pleinecran() {
        // Resets the zoom to a value chosen on the full type code and recentres. REDUITE_5 gets
        // 1.5 here, and types without a case, such as IFAA_INDOOR, IFAA_X1 and the picture types,
        // get 1.0.
        switch (typeCible) {
            case CIBLE_ANGLAISE:
            case IMPERIAL:
                zoom = 0.9f;
                break;
            case TRISPOT:
            case REDUITE_6:
            case CAMPAGNE:
            case IFAA_FIELD:
            case IFAA_HUNTER:
            case WORCESTER:
                zoom = 1.4f;
                break;
            case REDUITE_5:
                zoom = 1.5f;
                break;
            case HIT_MISS:
                zoom = 2.0f;
                break;
            case BEURSAULT:
                zoom = 1.1f;
                break;
            case TRISPOT_H:
            case TRISPOT_V:
            case IFAA_X5:
            case WORCESTERX5:
                zoom = 0.55f;
                break;
            case WORCESTERX2:
            case TRISPOT_T:
                zoom = 0.75f;
                break;
            default:
                zoom = 1.0f;
        }

        // The crosshair is hidden too, so the next redraw shows only the face, the markers and the
        // impacts.
        reticule = false;
        deltaX = 0;
        deltaY = 0;
        invalidate();
    }

    /**
     * Absolute pan in target units. Fractions are dropped by the int cast, so 12.9 becomes 12.
     */
    public void setDelta(float dx, float dy) {
        deltaX = (int) dx;
        deltaY = (int) dy;
        invalidate();
    }

    public void setScroll(float dx, float dy) {
        // This is a relative pan from a drag in pixels, turned into target units as getPointX
        // does. (int)dx*2000/width is computed in int before the zoom factor: dx 10 on a 1000 px
        // view at zoom 0.9 adds 20 / 0.9 = 22 units.
        deltaX = (int) (deltaX + (int) dx * 2000 / getMeasuredWidth() / zoom);
        deltaY = (int) (deltaY + (int) dy * 2000 / getMeasuredHeight() / zoom);
        invalidate();
    }


    /**
     * Zooms to newzoom while the target point (focusX, focusY), in target units as returned by
     * getPointX, stays under the same pixel. Going from zoom 1 to 2 with focus 200 and pan 0, the
     * new pan is 200 - 200 * 1 / 2 = 100, and that pixel still maps to 200. The pan needs the old
     * zoom, so it is computed before zoom is replaced.
     */
    public void setZoomDelta(float newzoom, float focusX, float focusY) {
        deltaX = (int) (focusX - ((focusX - deltaX) * zoom / newzoom));
        deltaY = (int) (focusY - ((focusY - deltaY) * zoom / newzoom));
        zoom = newzoom;
        invalidate();
    }

    /**
     * Set la couleur du fond
     */
    public void setCouleurFond(int code) {
        // Caps the code at 12 but does not touch the paint. onDraw reads only pinceau_fond, which
        // initView sets from this code, so the new colour shows after the next initView, for
        // example through setType.
        codeCouleurFond = Math.min(12, code);
        invalidate();
    }

    /**
     * Get le coordonnees physiques du point touché X
     */
    public int getPointX(float x) {
        // Inverse of the drawing transform for a square view: the pixel offset from the centre as
        // a fraction of the width, times 2000 / zoom, plus the pan. On a 1000 px view at zoom 0.9,
        // a touch at x = 725 is 225 px right of centre and gives 0.225 * 2000 / 0.9 = 500 units.
        // The halving of the width is integer division, done before the float arithmetic.
        return (int) ((x - getMeasuredWidth() / 2) / getMeasuredWidth() * 2000 / zoom + deltaX);
    }

    /**
     * Get le coordonnees physiques du point touché Y
     */
    public int getPointY(float y) {
        // Same mapping on the vertical axis, based on the measured height: a touch 100 px above
        // the centre of a 1000 px high view at zoom 2 gives -100 units.
        return (int) ((y - getMeasuredHeight() / 2) / getMeasuredHeight() * 2000 / zoom + deltaY);
    }

    /**
     * Donne indice menu
     */
    public int getMenu(float x, float y) {
        // Undoes the centring and half-pan onDraw used for the menu, splits the bitmap into a 6 by
        // 6 grid and looks the cell up in R.array.menuAnimaux. With a 600 px bitmap, the point
        // (250, 130) in bitmap space is column 2, row 1, index 2 + 1 * 6 = 8. Outside the bitmap,
        // or on its left or top edge, it returns -1. menuCible3d must already be decoded, which
        // initView does for a picture type with number 0.
        int indiceX, indiceY, numero;

        float ajustementX = 0;
        if (getMeasuredWidth() > menuCible3d.getWidth()) {
            ajustementX = (getMeasuredWidth() - menuCible3d.getWidth()) / 2;
        }
        float ajustementY = 0;
        if (getMeasuredHeight() > menuCible3d.getHeight()) {
            ajustementY = (getMeasuredHeight() - menuCible3d.getHeight()) / 2;
        }
        x = x - ajustementX;
        y = y - ajustementY;
        x = x + (deltaX / 2);
        y = y + (deltaY / 2);
        if ((x > 0) && (x < menuCible3d.getWidth()) && (y > 0) && (y < menuCible3d.getHeight())) {
            indiceX = (int) ((x / menuCible3d.getWidth()) * 6);
            indiceY = (int) ((y / menuCible3d.getHeight()) * 6);
            numero = indiceX + indiceY * 6;
            int menu[] = getResources().getIntArray(R.array.menuAnimaux);
            numero = menu[numero];
        } else {
            numero = -1;
        }
        return numero;
    }

    /**
     * Donne le score équivalent au coordonnees physiques du point touché
     */
    public int getScore(int x, int y) {

        // Points come in target units. For a layout with any MASQUE_TRI bit set, the point is
        // first made relative to the nearest face chosen below, so one scoring table serves every
        // face.
        if ((typeCible & MASQUE_TRI) > 0) {
            double dist0 = Math.sqrt((x - multiCentreX[0]) * (x - multiCentreX[0]) + (y - multiCentreY[0]) * (y - multiCentreY[0]));
            double dist1 = Math.sqrt((x - multiCentreX[1]) * (x - multiCentreX[1]) + (y - multiCentreY[1]) * (y - multiCentreY[1]));
            double dist2 = Math.sqrt((x - multiCentreX[2]) * (x - multiCentreX[2]) + (y - multiCentreY[2]) * (y - multiCentreY[2]));
            int cibleActive;

            // Picks the nearest of the first three centres. The comparisons are strict, so a tie
            // involving slot 2, or a three-way tie, goes to slot 2.
            if ((dist0 < dist2) & (dist0 < dist1)) {
                cibleActive = 0;
            } else if ((dist1 < dist2) & (dist1 < dist0)) {
                cibleActive = 1;
            } else {
                cibleActive = 2;
            }
            // Cinq cibles : comparaison avec les cibles 3 et 4
            if ((typeCible & MASQUE_TRI) == 128) {
                dist1 = Math.sqrt((x - multiCentreX[3]) * (x - multiCentreX[3]) + (y - multiCentreY[3]) * (y - multiCentreY[3]));
                dist2 = Math.sqrt((x - multiCentreX[4]) * (x - multiCentreX[4]) + (y - multiCentreY[4]) * (y - multiCentreY[4]));
                // Unless face 0 is nearer than both faces 3 and 4, the nearer of 3 and 4 replaces
                // the first-stage choice, even when that choice was face 1 or 2.
                if (!((dist0 < dist2) & (dist0 < dist1))) {
                    if ((dist1 < dist2) & (dist1 < dist0)) {
                        cibleActive = 3;
                    } else {
                        cibleActive = 4;
                    }
                }
            }
            x = x - multiCentreX[cibleActive];
            y = y - multiCentreY[cibleActive];
        }

        // Distance from the face centre minus 16 units, truncated to int. 16 units equals the
        // radius / 62.5 dot size in onDraw. A point counts for the inner ring while it is less
        // than 16 units outside that ring's line: on the ten-ring face, a point 610 units out
        // gives 594 and scores 10 - 5 = 5, while one 620 out gives 604 and scores 4. Points within
        // 16 units give a negative value, which every ring table below treats like the centre.
        int score = (int) (Math.sqrt((x * x) + (y * y)) - 16);

        switch (typeCible & MASQUE_TYPE) {
            case CIBLE_ANGLAISE:
                if (score <= 50) {
                    score = Fleche.DIXPLUS;
                } else if ((score <= 1000) & (score > 50)) {
                    // Integer division: 51 to 99 still score 10, 900 to 999 score 1, and exactly
                    // 1000 scores 0.
                    score = 10 - score / 100;
                } else {
                    score = 0;
                }
                break;
            case REDUITE_6:
                if (score <= 50) {
                    score = Fleche.DIXPLUS;
                } else if ((score <= 500) & (score > 50)) {
                    // Same table cut at 500: 400 to 499 score 6, exactly 500 scores 5, and
                    // anything beyond scores 0.
                    score = 10 - score / 100;
                } else {
                    score = 0;
                }
                break;
            case TRISPOT:
                if (score <= 50) {
                    score = Fleche.DIXPLUS;
                } else if (score <= 500) {
                    score = 10 - score / 100;
                } else {
                    score = 0;
                }
                break;
            case REDUITE_5:
                if (score <= 50) {
                    score = Fleche.DIXPLUS;
                } else if (score <= 600) {
                    // Cut at 600: 500 to 599 score 5, exactly 600 scores 4.
                    score = 10 - score / 100;
                } else {
                    score = 0;
                }
                break;
            case CAMPAGNE:
                // 50 or less scores 6. Then 51 to 99 give 5, 100 to 199 give 4, and so on down to
                // 1 for 400 to 499; exactly 500 gives 0 through the formula.
                if (score <= 50) {
                    score = 6;
                } else if ((score <= 500) & (score > 50)) {
                    score = 5 - score / 100;
                } else {
                    score = 0;
                }
                break;
            case HIT_MISS:
                // Single zone: up to 100 after the offset, that is within 116 units of the centre,
                // scores 1.
                if (score <= 100) {
                    score = 1;
                } else {
                    score = 0;
                }
                break;
            case IMPERIAL:
                if (score < 1000) {
                    // Maps 200-unit bands to odd points: 0 to 199 give 9, 200 to 399 give 7, and
                    // so on down to 1 for 800 to 999.
                    score = (4 - (score / 200)) * 2 + 1;
                } else {
                    score = 0;
                }
                break;
            case BEURSAULT:
                // Bands of uneven width, in units after the offset. A point 250 units out gives
                // 234, which is below 512, so it scores 2.
                if (score < 72) {
                    score = 4;
                } else if (score < 207) {
                    score = 3;
                } else if (score < 512) {
                    score = 2;
                } else if (score < 744) {
                    score = 1;
                } else {
                    score = 0;
                }
                break;
            case IFAA_INDOOR:
                // 100 to 199 give 5, and each further 100 units drops one point, down to 1 for 500
                // to 599.
                if (score < 100) {
                    score = Fleche.CINQPLUS;
                } else if ((score < 600) & (score >= 100)) {
                    score = 5 - ((score - 100) / 100);
                } else {
                    score = 0;
                }
                break;
            case IFAA_X1:
                // Two bands 200 units wide after the centre: 100 to 199 give 5 and 200 to 399 give
                // 4. 400 and beyond score 0.
                if (score < 100) {
                    score = Fleche.CINQPLUS;
                } else if ((score < 400) & (score >= 100)) {
                    score = 5 - (score / 200);
                } else {
                    score = 0;
                }
                break;
            case IFAA_FIELD:
            case IFAA_HUNTER:
                // Below 100 scores 5, 100 to 299 give 4, 300 to 499 give 3.
                if (score < 100) {
                    score = 5;
                } else if ((score < 500) & (score >= 100)) {
                    score = 4 - ((score - 100) / 200);
                } else {
                    score = 0;
                }
                break;
            case WORCESTER:
                if (score <= 500) {
                    // 0 to 99 give 5, down to 1 for 400 to 499. Exactly 500 gives 0 through the
                    // formula.
                    score = 5 - (score / 100);
                } else {
                    score = 0;
                }
                break;
            case IMAGE_3D:

                // The impact is a circle of 4 path units (8 target units) at the point halved into
                // path units, clipped to a 20 by 20 box around it. Each zone test needs the
                // regions to overlap. op with INTERSECT keeps only the overlap in region1, so each
                // deeper zone is tested against the part of the impact already inside the previous
                // one. The zones nest: hit 5, wound 8, kill 10, heart 11. No overlap with path 1
                // scores 0.
                Path impact = new Path();
                impact.addCircle(x / 2, y / 2, 4f, Path.Direction.CW);
                Region clip = new Region(x / 2 - 10, y / 2 - 10, x / 2 + 10, y / 2 + 10);
                Region region1 = new Region();
                region1.setPath(impact, clip);
                Region region2 = new Region();

                region2.setPath(cible3D.getPath(1), clip);
                if (!region2.quickReject(region1) && region1.op(region2, Region.Op.INTERSECT)) {
                    score = 5;

                    region2.setPath(cible3D.getPath(2), clip);
                    if (!region2.quickReject(region1) && region1.op(region2, Region.Op.INTERSECT)) {
                        score = 8;

                        region2.setPath(cible3D.getPath(3), clip);
                        if (!region2.quickReject(region1) && region1.op(region2, Region.Op.INTERSECT)) {
                            score = 10;

                            region2.setPath(cible3D.getPath(4), clip);
                            if (!region2.quickReject(region1) && region1.op(region2, Region.Op.INTERSECT)) {
                                score = 11;
                            }
                        }
                    }
                } else {
                    score = 0;
                }
                break;
            case IMAGE_2D:
                // Same region test as the 3D target, with only the two zones of paths 1 and 2.
                impact = new Path();
                impact.addCircle(x / 2, y / 2, 4f, Path.Direction.CW);
                clip = new Region(x / 2 - 10, y / 2 - 10, x / 2 + 10, y / 2 + 10);
                region1 = new Region();
                region1.setPath(impact, clip);
                region2 = new Region();

                region2.setPath(cible3D.getPath(1), clip);
                if (!region2.quickReject(region1) && region1.op(region2, Region.Op.INTERSECT)) {
                    // The wound code is stored; Fleche counts it with the pref_blesse points.
                    // getColorFond and getColorText only recognise the codes 15 and 20.
                    score = Fleche.BLESSE;
                    region2.setPath(cible3D.getPath(2), clip);
                    if (!region2.quickReject(region1) && region1.op(region2, Region.Op.INTERSECT)) {
                        // The kill zone (path 2) is tested only after a wound hit. Its code
                        // Fleche.TUE is counted with the pref_tue points.
                        score = Fleche.TUE;
                    }
                } else {
                    score = 0;
                }
                break;
        }
        return score;
    }

    /**
     * Donne le X du centre equivalent du multi-cible
     */
    public int getXmulticentre(int x, int y) {
        // Chooses the face as getScore does, except that the five-face stage compares faces 3 and
        // 4 with the distance of the face kept from the first stage rather than with face 0.
        // Returns x relative to that face centre, or x unchanged for single-face layouts.
        // getYmulticentre repeats the choice for y, so both must be called with the same point.
        if ((typeCible & MASQUE_TRI) > 0) {
            double dist0 = Math.sqrt((x - multiCentreX[0]) * (x - multiCentreX[0]) + (y - multiCentreY[0]) * (y - multiCentreY[0]));
            double dist1 = Math.sqrt((x - multiCentreX[1]) * (x - multiCentreX[1]) + (y - multiCentreY[1]) * (y - multiCentreY[1]));
            double dist2 = Math.sqrt((x - multiCentreX[2]) * (x - multiCentreX[2]) + (y - multiCentreY[2]) * (y - multiCentreY[2]));
            double dist = dist2;
            int cibleActive = 2;

            if (((dist0 < dist) & (dist0 < dist1))) {
                cibleActive = 0;
                dist = dist0;
            } else if ((dist1 < dist2) & (dist1 < dist0)) {
                cibleActive = 1;
                dist = dist1;
            }
            // Cinq cibles : comparaison avec les cibles 3 et 4
            if ((typeCible & MASQUE_TRI) == 128) {
                dist1 = Math.sqrt((x - multiCentreX[3]) * (x - multiCentreX[3]) + (y - multiCentreY[3]) * (y - multiCentreY[3]));
                dist2 = Math.sqrt((x - multiCentreX[4]) * (x - multiCentreX[4]) + (y - multiCentreY[4]) * (y - multiCentreY[4]));
                if (!((dist < dist2) & (dist < dist1))) {
                    if ((dist1 < dist2) & (dist1 < dist)) {
                        cibleActive = 3;
                    } else {
                        cibleActive = 4;
                    }
                }
            }
            x = x - multiCentreX[cibleActive];
        }
        return x;
    }

    /**
     * Donne le Y du centre equivalent du multi-cible
     */
    public int getYmulticentre(int x, int y) {
        // Same face choice, returning y relative to that centre. For the point (0, 650) on
        // WORCESTERX2, slots 1 and 2 tie at 50 units, slot 2 holds the same centre at y = 700, and
        // the result is -50.
        if ((typeCible & MASQUE_TRI) > 0) {
            double dist0 = Math.sqrt((x - multiCentreX[0]) * (x - multiCentreX[0]) + (y - multiCentreY[0]) * (y - multiCentreY[0]));
            double dist1 = Math.sqrt((x - multiCentreX[1]) * (x - multiCentreX[1]) + (y - multiCentreY[1]) * (y - multiCentreY[1]));
            double dist2 = Math.sqrt((x - multiCentreX[2]) * (x - multiCentreX[2]) + (y - multiCentreY[2]) * (y - multiCentreY[2]));
            double dist = dist2;
            int cibleActive = 2;

            if (((dist0 < dist) & (dist0 < dist1))) {
                cibleActive = 0;
                dist = dist0;
            } else if ((dist1 < dist2) & (dist1 < dist0)) {
                cibleActive = 1;
                dist = dist1;
            }
            // Cinq cibles : comparaison avec les cibles 3 et 4
            if ((typeCible & MASQUE_TRI) == 128) {
                dist1 = Math.sqrt((x - multiCentreX[3]) * (x - multiCentreX[3]) + (y - multiCentreY[3]) * (y - multiCentreY[3]));
                dist2 = Math.sqrt((x - multiCentreX[4]) * (x - multiCentreX[4]) + (y - multiCentreY[4]) * (y - multiCentreY[4]));
                if (!((dist < dist2) & (dist < dist1))) {
                    if ((dist1 < dist2) & (dist1 < dist)) {
                        cibleActive = 3;
                    } else {
                        cibleActive = 4;
                    }
                }
            }
            y = y - multiCentreY[cibleActive];
        }
        return y;
    }

    /**
     * Donne la couleur de l'impact
     */
    public int getColorFond(Fleche f) {
        int couleur;
        Resources r = getResources();
        // Maps the stored score to the colour of the ring it came from, chosen on the full type
        // code. All trispot variants and the ten-ring faces share the yellow, red, blue, black and
        // white bands; for example, 7 or 8 give red. Scores outside a listed band fall back to the
        // background colour or grey.
        switch (typeCible) {
            case TRISPOT_H:
            case TRISPOT_V:
            case TRISPOT_T:
            case TRISPOT:
            case CIBLE_ANGLAISE:
            case REDUITE_6:
            case REDUITE_5:
            case IMPERIAL:
                switch (f.getScore()) {
                    case 9:
                    case 10:
                    case Fleche.DIXPLUS:
                        couleur = r.getColor(R.color.couleur_cible_jaune);
                        break;
                    case 7:
                    case 8:
                        couleur = r.getColor(R.color.couleur_cible_rouge);
                        break;
                    case 5:
                    case 6:
                        couleur = r.getColor(R.color.couleur_cible_bleu);
                        break;
                    case 3:
                    case 4:
                        couleur = r.getColor(R.color.couleur_cible_noir);
                        break;
                    case 1:
                    case 2:
                        couleur = r.getColor(R.color.couleur_cible_blanc);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_cible_fond);
                        break;
                }
                break;
            case CAMPAGNE:
                switch (f.getScore()) {
                    case 5:
                    case 6:
                        couleur = r.getColor(R.color.couleur_cible_jaune);
                        break;
                    case 0:
                        couleur = r.getColor(R.color.couleur_cible_fond);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_cible_noir);
                        break;
                }
                break;
            case WORCESTER:
            case WORCESTERX2:
            case WORCESTERX5:
            case IFAA_FIELD:
                couleur = r.getColor(R.color.impactGris);
                break;
            case HIT_MISS:
                couleur = r.getColor(R.color.impactGris);
                break;
            case BEURSAULT:
                couleur = r.getColor(R.color.impactGris);
                break;
            // Picture scores 11, 10 and 8 match the heart, kill and wound zones from getScore, 0
            // is a miss, and any other value, such as 5, takes the hit colour.
            case IMAGE_3D:
                switch (f.getScore()) {
                    case 11:
                        couleur = r.getColor(R.color.couleur_coeur);
                        break;
                    case 10:
                        couleur = r.getColor(R.color.couleur_tue);
                        break;
                    case 8:
                        couleur = r.getColor(R.color.couleur_blesse);
                        break;
                    case 0:
                        couleur = r.getColor(R.color.couleur_cible_fond);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_touche);
                }
                break;
            // For the flat picture, the wound code takes the hit colour and the kill code takes
            // the wound colour.
            case IMAGE_2D:
                switch (f.getScore()) {
                    case Fleche.BLESSE:
                        couleur = r.getColor(R.color.couleur_touche);
                        break;
                    case Fleche.TUE:
                        couleur = r.getColor(R.color.couleur_blesse);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_cible_fond);
                }
                break;
            case IFAA_HUNTER:
                couleur = r.getColor(R.color.impactGris);
                break;
            case IFAA_INDOOR:
            case IFAA_X5:
            case IFAA_X1:
                switch (f.getScore()) {
                    case Fleche.CINQPLUS:
                    case 5:
                        couleur = r.getColor(R.color.couleur_IFAA_blanc);
                        break;
                    case 0:
                        couleur = r.getColor(R.color.couleur_cible_fond);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_IFAA_bleu);
                }
                break;
            default:
                couleur = r.getColor(R.color.impactGris);
        }
        return couleur;

    }

    /**
     * Donne la couleur du texte de l'impact
     */
    public int getColorText(Fleche f) {
        int couleur;
        Resources r = getResources();
        // Gives the label colour to pair with getColorFond for the same arrow. On the ring faces,
        // points 3 and 4 (the black bands) take white text; these faces read getPoint(false, 0)
        // rather than getScore.
        switch (typeCible) {
            case TRISPOT:
            case TRISPOT_H:
            case TRISPOT_V:
            case TRISPOT_T:
            case CIBLE_ANGLAISE:
            case REDUITE_6:
            case REDUITE_5:
            case IMPERIAL:
                switch (f.getPoint(false, 0)) {
                    case 3:
                    case 4:
                        couleur = r.getColor(R.color.couleur_cible_cordon_blanc);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_cible_cordon_noir);
                        break;
                }
                break;
            // Black text on the yellow centre (5 and 6) and for a miss, white on the black rings.
            case CAMPAGNE:
                switch (f.getScore()) {
                    case 0:
                        couleur = r.getColor(R.color.couleur_cible_cordon_noir);
                        break;
                    case 5:
                    case 6:
                        couleur = r.getColor(R.color.couleur_cible_cordon_noir);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_cible_cordon_blanc);
                        break;
                }
                break;
            // Blue text on the white IFAA centre, white text on the blue rings, black text for a
            // miss.
            case IFAA_INDOOR:
            case IFAA_X5:
            case IFAA_X1:
                switch (f.getScore()) {
                    case Fleche.CINQPLUS:
                    case 5:
                        couleur = r.getColor(R.color.couleur_IFAA_bleu);
                        break;
                    case 0:
                        couleur = r.getColor(R.color.couleur_cible_cordon_noir);
                        break;
                    default:
                        couleur = r.getColor(R.color.couleur_IFAA_blanc);
                }
                break;
            case IMAGE_3D:
                switch (f.getScore()) {
                    case 15:
                        couleur = r.getColor(R.color.couleur_cible_cordon_blanc);
                        break;
                    case 0:
                    default:
                        couleur = r.getColor(R.color.couleur_cible_cordon_noir);
                        break;
                }
                break;
            case IMAGE_2D:
                switch (f.getScore()) {
                    case Fleche.TUE:
                        couleur = r.getColor(R.color.couleur_cible_cordon_blanc);
                        break;
                    case Fleche.BLESSE:
                        couleur = r.getColor(R.color.couleur_cible_cordon_blanc);
                        break;
                    case 0:
                    default:
                        couleur = r.getColor(R.color.couleur_cible_cordon_noir);
                }
                break;
            default:
                couleur = r.getColor(R.color.couleur_cible_cordon_noir);
        }
        return couleur;

    }

    /**
     * Set le type de la cible
     */
    public void setType(int number, boolean compo) {
        // typeCible and typeCible3D are set before initView because initView reads them to lay out
        // the faces and pick colours. The new empty Volee drops the displayed volley and is typed
        // for the new target.
        typeCible = number;
        listeImpact = new Volee(typeCible, null, null);
        compound = compo;
        typeCible3D = 0;
        initView();
        invalidate();
    }

    /**
     * Set le type de la cible
     */
    public void setType(int number, int numero3D, boolean compo) {
        typeCible = number;
        listeImpact = new Volee(typeCible, null, null);
        compound = compo;
        // The picture number is kept only for the two picture types, and 0 is stored for any other
        // type.
        if ((typeCible == IMAGE_3D) || (typeCible == IMAGE_2D)) {
            typeCible3D = numero3D;
        } else {
            typeCible3D = 0;
        }

        initView();
        invalidate();
    }

    /**
     * Set le type de la cible
     */
    public void setType3D(int number, boolean compo) {
        // Shortcut for a chosen 3D picture. A non-zero number makes initView build a Cible3D,
        // while 0 brings back the choice menu.
        typeCible = IMAGE_3D;
        listeImpact = new Volee(typeCible, null, null);
        compound = compo;
        typeCible3D = number;
        initView();
        invalidate();
    }

    /**
     * Set le type de la cible
     */
    public void setType2D(int number, boolean compo) {
        // Same as setType3D for the flat picture, whose Cible3D is built with false.
        typeCible = IMAGE_2D;
        listeImpact = new Volee(typeCible, null, null);
        compound = compo;
        typeCible3D = number;
        initView();
        invalidate();
    }

    /**
     * Score du point sous forme de texte
     */
    private String getScoreToString(int x, int y, boolean compound, int numfleche) {

        // Builds a throwaway Fleche at the crosshair point, scored by getScore, only to reuse its
        // text formatting. onDraw calls this twice per frame: once to size the label box and once
        // to draw the text.
        Fleche f = new Fleche(x, y, getScore(x, y), null);
        return f.toString(compound, numfleche);
    }

    /**
     * Get le type de la cible
     */
    public int getType() {
        return typeCible;
    }

    public void deplaceDelta(int dx, int dy) {
        // Adds to the pan in target units. A positive dx moves the face left on screen, because
        // onDraw subtracts the pan from the centre.
        deltaX = deltaX + dx;
        deltaY = deltaY + dy;
        invalidate();
    }

    /**
     * Dessine l'impact de la volée sur la cible
     */
    public void dessineImpact(Volee volee) {
        // Keeps a reference to the caller's Volee, not a copy, so arrows added to it later appear
        // at the next redraw.
        listeImpact = volee;

        invalidate();
    }

    /**
     * Ajoute un impact en gris (ombre)
     */
    public void addImpactOmbre(Volee volee) {
        // The volley is passed to Volee.add on the shadow volley. No redraw is requested here, so
        // the grey dots appear at the next redraw.
        listeImpactOmbre.add(volee);
    }

    /**
     * Réinitialise les impacts en gris (ombre)
     */
    public void initImpactOmbre() {
        // Replaces the shadow volley with an empty one typed like the current target. initView
        // calls this, so a type change clears the grey impacts.
        listeImpactOmbre = new Volee(typeCible, null, null);
    }

    /**
     * Zoom autoZoom
     */
    public void zoomMaxi() {

        // The bounds start at 0, so the box always contains the target centre: with arrows at x =
        // 200 and x = 400, the box runs from 0 to 400, not from 200 to 400.
        int maxiX = 0;
        int miniX = 0;
        int maxiY = 0;
        int miniY = 0;

        for (Fleche f : listeImpact.listeFleches) {
            miniX = Math.min(miniX, f.x);
            maxiX = Math.max(maxiX, f.x);
            miniY = Math.min(miniY, f.y);
            maxiY = Math.max(maxiY, f.y);
        }
        // The pan goes to the middle of the box. 1500 / span is integer division, so spans of 751
        // to 1500 give zoom 1 and 501 to 750 give 2. A span of 250 or less gives 6, and spans over
        // 1500 give 0, which is raised to 0.4. An empty volley therefore gives zoom 6 at the
        // centre.
        deltaX = (maxiX + miniX) / 2;
        deltaY = (maxiY + miniY) / 2;
        zoom = (float) Math.max(0.4, 1500 / Math.max(250, Math.max(Math.abs(maxiX - miniX), Math.abs(maxiY - miniY))));
        invalidate();
    }

    public static int imageCible(int typeCible) {
        int image;
        // Picks the preview drawable by full type code. Codes without a case, such as IMPERIAL and
        // IFAA_X1, get cible0.
        switch (typeCible) {
            case CIBLE_ANGLAISE:
                image = R.drawable.cible1;
                break;
            case TRISPOT:
                image = R.drawable.cible2;
                break;
            case REDUITE_6:
                image = R.drawable.cible3;
                break;
            case REDUITE_5:
                image = R.drawable.cible4;
                break;
            case CAMPAGNE:
                image = R.drawable.cible5;
                break;
            case HIT_MISS:
                image = R.drawable.cible6;
                break;
            case BEURSAULT:
                image = R.drawable.cible10;
                break;
            case IFAA_FIELD:
                image = R.drawable.cible11;
                break;
            case IFAA_HUNTER:
                image = R.drawable.cible12;
                break;
            case IFAA_INDOOR:
                image = R.drawable.cible14;
                break;
            case IMAGE_3D:
                image = R.drawable.cible16;
                break;
            case IMAGE_2D:
                image = R.drawable.cible17;
                break;
            case WORCESTER:
            case WORCESTERX2:
            case WORCESTERX5:
                image = R.drawable.cible15;
                break;
            case TRISPOT_H:
                image = R.drawable.cible34;
                break;
            case TRISPOT_V:
                image = R.drawable.cible66;
                break;
            case TRISPOT_T:
                image = R.drawable.cible98;
                break;
            case IFAA_X5:
                image = R.drawable.cible142;
                break;
            default:
                image = R.drawable.cible0;
                break;
        }
        return image;
    }

    public static int imageArc(int typeArc) {
        int image;
        // Bow type to drawable. Any unknown code gets the barebow picture.
        switch (typeArc) {
            case MainActivity.RECURVE:
                image = R.drawable.recurve;
                break;
            case MainActivity.COMPOUND:
                image = R.drawable.compound;
                break;
            case MainActivity.BAREBOW:
                image = R.drawable.barebow;
                break;
            case MainActivity.AUTRE:
                image = R.drawable.autre;
                break;
            default:
                image = R.drawable.barebow;
        }
        return image;
    }

    /**
     * Affiche un messsage
     * @param message la message à afficher
     */
    public void setMessage(String message) {
        // Only stores the text. It shows at the next redraw, and passing null removes it.
        this.message = message;
    }

    @Override
    public void setEnabled(boolean b) {
        // Sets the static flag and asks for a redraw. The flag is shared, so the dimmed look
        // applies to every instance from its next draw.
        enabled = b;
        invalidate();
    }

    /**
     * Affiche un flèche en évidence
     */
    public void setEvidence(Fleche f) {
        // onDraw compares the arrow by reference, so f must be the same object that the displayed
        // volley holds. The highlight is cleared by annuleEvidence one second after each call.
        evidence = f;
        invalidate();
        this.postDelayed(annuleEvidence, 1000);
    }

    /**
     * Posted by setEvidence through the view's postDelayed, so it runs on the UI thread, and it
     * clears the highlight with a redraw.
     */
    private Runnable annuleEvidence = new Runnable() {
        @Override
        public void run() {
            evidence = null;
            invalidate();
        }
    };

    public void setModeColorImpact(int mode) {
        // No redraw is requested; the mode applies when the view next draws. Pass one of the
        // COLOR_ constants; any other value colours by arrow number.
        this.modeColorActif = mode;
    }


}
