/*
 * Stand-in for the wearable support library's WatchViewStub, which no registry serves: it holds
 * the layouts of its rectLayout and roundLayout attributes and, when the window's insets reach
 * it (at the latest when it is attached), inflates the one for the screen's shape into itself and
 * calls its listener, at once, before onApplyWindowInsets returns.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int rectLayout, roundLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes match by name in any namespace, unlike the library's styled attributes.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("rectLayout"))
                rectLayout = attrs.getAttributeResourceValue(i, 0);
            else if (attrs.getAttributeName(i).equals("roundLayout"))
                roundLayout = attrs.getAttributeResourceValue(i, 0);
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    /** The window's insets reach the stub once it is attached, even where a parent keeps them. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            WindowInsets insets = getRootWindowInsets();
            // Empty insets, sent when the window has none, are not round, so the rect layout
            // inflates.
            dispatchApplyWindowInsets(insets != null ? insets : new WindowInsets.Builder().build());
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!inflated) {
            inflated = true;
            LayoutInflater.from(getContext()).inflate(insets.isRound() ? roundLayout : rectLayout, this, true);
            if (listener != null)
                listener.onLayoutInflated(this);
        }
        return super.onApplyWindowInsets(insets);
    }
}
