/* Stand-in for the wearable support library's FragmentGridPagerAdapter: pages that are fragments. */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {
    private final FragmentManager manager;

    public FragmentGridPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getFragment(int row, int col);

    @Override
    protected Object instantiateItem(ViewGroup container, int row, int col) {
        Fragment fragment = getFragment(row, col);
        manager.beginTransaction().add(container.getId(), fragment).commit();
        manager.executePendingTransactions();
        return fragment;
    }

    @Override
    protected void destroyItem(ViewGroup container, int row, int col, Object object) {
        manager.beginTransaction().remove((Fragment) object).commit();
        manager.executePendingTransactions();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
