/*
 * Shows a one-column card pager on a Wear device, with one row per string in the menu array.
 * onCreate sets the layout and registers two listeners on the WatchViewStub. The layout-inflated
 * listener stores the pager and hides the dots indicator. The insets listener records the screen
 * shape and height, then attaches the adapter. Both listeners share the gridViewPager field, and
 * the adapter can be attached only after the inflated listener has filled it.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

public class CardActivity extends Activity {
    boolean isRound = false;
    int screenHeight;
    GridViewPager gridViewPager;

    /**
     * Rows map one-to-one to the strings passed in, and each row has a single column; fragments
     * are looked up by row index in fragment_list.
     */
    private class PagerAdapter extends FragmentGridPagerAdapter {

        String[] item_list;
        Fragment[] fragment_list;

        public PagerAdapter(String [] list, FragmentManager fm) {
            super(fm);
            item_list=list;
            // Slots start null, one per item, so every row below getRowCount has a slot; three
            // menu strings give three rows and three slots.
            fragment_list=new Fragment[item_list.length];
        }

        @Override
        public int getColumnCount(int row) {
            return 1;
        }

        @Override
        public Fragment getFragment(int row, int col) {
            // col is not used because every row has one column; a row past the array length would
            // throw ArrayIndexOutOfBoundsException. An empty slot gives null.
            if (fragment_list[row]!=null) {
                return fragment_list[row];
            } else {
                return null;
            }
        }

        @Override
        public int getRowCount() {
            return item_list.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getResources();

        setContentView(R.layout.main_card);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {


            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                 gridViewPager = (GridViewPager) findViewById(R.id.pager);
                DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.indicator);
                dotsPageIndicator.setVisibility(View.GONE);
            }
        });
        stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, final WindowInsets insets) {
                // Forwarding the insets lets the stub see the screen shape it uses to pick and
                // inflate its layout, which leads to the inflated listener above running.
                stub.onApplyWindowInsets(insets);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                System.out.println("h="+metrics.heightPixels+" ");

                // The shape comes from the insets, while the height is the default display's
                // height in pixels.
                isRound=insets.isRound();

                screenHeight=metrics.heightPixels;

                // Wait until the layout has been inflated and the pager is available
                while (gridViewPager==null) {
                }

                // The adapter's rows come from R.array.array_menu, so each string added to that
                // array adds one row.
                gridViewPager.setAdapter(new PagerAdapter(getResources().getStringArray(R.array.array_menu) , getFragmentManager()));

                return insets;
            }
        });
    }
}
