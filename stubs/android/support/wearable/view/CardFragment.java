/*
 * Stand-in for the wearable support library's CardFragment: a card whose content a subclass
 * makes in onCreateContentView, in a scroll view that it can scroll to either end.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class CardFragment extends Fragment {
    public static final int EXPAND_UP = -1;
    public static final int EXPAND_DOWN = 1;

    private ScrollView card;
    private int gravity, direction = EXPAND_DOWN;
    private boolean expansionEnabled = true;
    private float expansionFactor = 1;
    private final int[] padding = new int[4];

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        card = new ScrollView(inflater.getContext());
        card.setPadding(padding[0], padding[1], padding[2], padding[3]);
        View content = onCreateContentView(inflater, card, savedInstanceState);
        if (content != null)
            card.addView(content);
        return card;
    }

    /**
     * Gravity, expansion enabled, direction and factor are only stored in this stub and never
     * affect the card. In the library, these settings shape how the card lays out and expands.
     */
    public void setCardGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setExpansionEnabled(boolean enabled) {
        expansionEnabled = enabled;
    }

    public void setExpansionDirection(int direction) {
        this.direction = direction;
    }

    public void setExpansionFactor(float factor) {
        expansionFactor = factor;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        if (card != null)
            card.setPadding(left, top, right, bottom);
    }

    public void scrollToTop() {
        if (card != null)
            card.fullScroll(View.FOCUS_UP);
    }

    public void scrollToBottom() {
        if (card != null)
            card.fullScroll(View.FOCUS_DOWN);
    }
}
