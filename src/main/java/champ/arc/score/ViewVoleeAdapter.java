package champ.arc.score;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Une page par volée de la séance du tireur en cours, plus une page après la dernière, où le
 * bouton d'édition ajoute la volée.
 */
public class ViewVoleeAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public ViewVoleeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return VoleeFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return MainActivity.reunionTir.getSeance().getNombreVolee() + 1;
    }

    /**
     * Les pages d'une autre séance (changement de tireur ou de réunion) sont reconstruites.
     */
    @Override
    public int getItemPosition(Object object) {
        return ((VoleeFragment) object).getSeance() == MainActivity.reunionTir.getSeance() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Le fragment vivant de la page, ou null
     */
    public Fragment getRegisteredFragment(int position) {
        return fragments.get(position);
    }
}
