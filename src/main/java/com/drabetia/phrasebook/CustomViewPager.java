/*
 * Behaves exactly like ViewPager; both constructors only pass their arguments on, and the
 * AttributeSet one is used when it is inflated from a layout.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager of the scenario menu and the favourites.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
