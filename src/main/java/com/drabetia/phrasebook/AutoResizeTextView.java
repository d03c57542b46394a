/*
 * Text view that relies on the platform's uniform auto-sizing; the setters only change the largest
 * size allowed and the line limit.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text shrinks to fit its box: the old unlock popup's title (setSmaller) and
 * its button labels (setBtn, one line each).
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Auto-sizing is set up here with a largest size of 24sp.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fit(24);
    }

    private void fit(int maxSp) {
        // The view uses the largest size from 10sp up to maxSp, in 1sp steps, that fits its
        // bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /** A smaller largest size, for a title over a small box. */
    public void setSmaller(boolean smaller) {
        fit(smaller ? 18 : 24);
    }

    /** A button label keeps to one line. */
    public void setBtn(boolean btn) {
        // Integer.MAX_VALUE removes the line limit when btn is false.
        setMaxLines(btn ? 1 : Integer.MAX_VALUE);
    }
}
