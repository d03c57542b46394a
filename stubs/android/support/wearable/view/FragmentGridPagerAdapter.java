/* Stand-in for the wearable support library's FragmentGridPagerAdapter: pages that are fragments. */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {
    private final FragmentManager manager;

    public FragmentGridPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getFragment(int row, int col);

    @Override
    protected Object instantiateItem(ViewGroup container, int row, int col) {
        Fragment fragment = getFragment(row, col);
        FragmentTransaction transaction = manager.beginTransaction();
        try {
            transaction.add(container.getId(), fragment);
        } catch (IllegalStateException innerClass) {
            addAsBefore(transaction, container.getId(), fragment);
        }
        // Each page is committed and run at once, so its view exists when instantiateItem returns;
        // the library's adapter gathers pages in one transaction committed later.
        transaction.commit();
        manager.executePendingTransactions();
        return fragment;
    }

    /**
     * Since Android 8 the platform refuses to add a fragment of an inner class, which the library
     * this stands in for, older than that, accepted; the fragment is added the way add() did then.
     */
    private static void addAsBefore(FragmentTransaction transaction, int containerId, Fragment fragment) {
        try {
            Field manager = transaction.getClass().getDeclaredField("mManager");
            manager.setAccessible(true);
            set(fragment, "mFragmentManager", manager.get(transaction));
            set(fragment, "mContainerId", containerId);
            set(fragment, "mFragmentId", containerId);
            Class<?> opClass = Class.forName("android.app.BackStackRecord$Op");
            Constructor<?> op = opClass.getDeclaredConstructor(int.class, Fragment.class);
            op.setAccessible(true);
            Method addOp = transaction.getClass().getDeclaredMethod("addOp", opClass);
            addOp.setAccessible(true);
            addOp.invoke(transaction, op.newInstance(1, fragment));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Fragment fragment, String name, Object value) throws ReflectiveOperationException {
        Field field = Fragment.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(fragment, value);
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
