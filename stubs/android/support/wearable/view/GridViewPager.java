/*
 * Stand-in for the wearable support library's GridViewPager: a grid of pages in rows and columns,
 * of which it shows one; setCurrentItem moves to another.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the library's pager, swipes do not change page and only the shown page is built, none of
 * its neighbours.
 */
public class GridViewPager extends FrameLayout {
    private GridPagerAdapter adapter;
    private Object page;
    private int row, col;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (this.adapter != null)
            this.adapter.pager = null;
        this.adapter = adapter;
        adapter.pager = this;
        setCurrentItem(0, 0);
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    /** The page shown: x its column, y its row. */
    public Point getCurrentItem() {
        return new Point(col, row);
    }

    /** Shows the page at row, col (within the grid) in place of the one shown. */
    public void setCurrentItem(int row, int col) {
        if (page != null)
            adapter.destroyItem(this, this.row, this.col, page);
        page = null;
        removeAllViews();
        if (adapter == null || row < 0 || row >= adapter.getRowCount() || col < 0 || col >= adapter.getColumnCount(row))
            return;
        this.row = row;
        this.col = col;
        page = adapter.instantiateItem(this, row, col);
    }
}
