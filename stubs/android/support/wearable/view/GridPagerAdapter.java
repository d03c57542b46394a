/* Stand-in for the wearable support library's GridPagerAdapter (see GridViewPager). */
package android.support.wearable.view;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {
    GridViewPager pager;

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    protected abstract Object instantiateItem(ViewGroup container, int row, int col);

    protected abstract void destroyItem(ViewGroup container, int row, int col, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** The pager shows its page again from the changed data. */
    public void notifyDataSetChanged() {
        if (pager != null) {
            Point shown = pager.getCurrentItem();
            pager.setCurrentItem(shown.y, shown.x);
        }
    }
}
