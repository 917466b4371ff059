/*
 * Stand-in for the Android support library's PagerAdapter, which no registry here serves in the
 * version the code calls.
 */
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a ViewPager and tells its observers when they change.
 */
public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Adds the page at the position to the container and returns its key object.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem is not implemented");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem is not implemented");
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
