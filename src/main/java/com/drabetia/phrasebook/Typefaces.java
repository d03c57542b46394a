/*
 * Caches typefaces by asset path in one static map, whose lock covers both the lookup and the
 * load, so each asset is created at most once per process. A load that throws is logged and not
 * cached, so a later call tries again.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the assets, each loaded once and kept for the life of the process.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /** The font at assetPath, or null when it can't be loaded. */
    public static Typeface get(Activity activity, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    cache.put(assetPath, Typeface.createFromAsset(activity.getAssets(), assetPath));
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
