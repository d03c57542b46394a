/*
 * Stand-in for com.google.android.gms.ads.nativead.NativeAdView: the registry's versions that
 * carry it lack the formats.* classes this project also uses, so this plain container exists only
 * for TermListAdapter's instanceof check. No ad network runs in this build.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    /**
     * Layouts can't inflate it: no AttributeSet constructor.
     */
    public NativeAdView(Context context) {
        super(context);
    }
}
