package champ.arc.score;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pager des volées. En mode modification, un toucher qui commence sur la vue d'identifiant
 * childId (la cible) va à cette vue et ne tourne pas la page ; sinon le pager glisse comme
 * d'habitude.
 */
public class CustomViewPager extends ViewPager {

    private int childId;
    /** le geste en cours a commencé sur la cible en mode modification */
    private boolean surCible;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int id) {
        childId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            surCible = MainActivity.mode == MainActivity.MODIF && toucheCible(event);
        }
        return !surCible && super.onInterceptTouchEvent(event);
    }

    /**
     * Le point touché est-il sur la vue childId de la page affichée ?
     */
    private boolean toucheCible(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View cible = getChildAt(i).findViewById(childId);
            if (cible != null && cible.isShown()) {
                Rect zone = new Rect();
                cible.getDrawingRect(zone);
                offsetDescendantRectToMyCoords(cible, zone);
                if (zone.contains((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY())) {
                    return true;
                }
            }
        }
        return false;
    }
}
