package champ.arc.score;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Zones d'une cible animalière 3D ou 2D, en unités de tracé où le rayon d'une cible vaut 500.
 * <p>
 * 3D : tracés 0 à 4 (silhouette, zones 5, 8, 10 et 11) ; 2D : tracés 0 à 2 (silhouette, blessé,
 * tué). Chaque zone est dans la précédente. Les dessins d'animaux manquent : chaque animal a les
 * mêmes formes simples emboîtées (image de remplacement).
 */
public class Cible3D {

    /** rayons horizontaux et verticaux des zones, de la silhouette vers le centre */
    private static final int[][] ZONES_3D = {{480, 360}, {420, 300}, {200, 160}, {100, 80}, {40, 32}};
    private static final int[][] ZONES_2D = {{480, 360}, {300, 220}, {130, 100}};

    private final Path[] paths;

    public Cible3D(int animal, boolean is3D) {
        int[][] zones = is3D ? ZONES_3D : ZONES_2D;
        paths = new Path[zones.length];
        for (int i = 0; i < zones.length; i++) {
            paths[i] = new Path();
            paths[i].addOval(new RectF(-zones[i][0], -zones[i][1], zones[i][0], zones[i][1]), Path.Direction.CW);
        }
    }

    public Path getPath(int i) {
        return paths[i];
    }
}
