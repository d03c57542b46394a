/*
 * Converts a slot's pixel width to dp and picks a banner height from that width.
 */
package com.drabetia.phrasebook;

import android.content.Context;

/**
 * Sizes of the ad slots.
 */
public class AdsController {
    /** Height in pixels of a banner across widthPixels: 50dp, or 90dp from a 728dp width on. */
    public static int getAdsHeight(Context context, int widthPixels) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, 1440 px is 720dp, below 728, so the result is 50dp, which is 100 px.
        return (int) ((widthPixels / density >= 728 ? 90 : 50) * density);
    }
}
