/*
 * Stand-in for the wearable support library's WearableListView, on androidx's RecyclerView: a
 * vertical list whose rows a ClickListener hears tapped, and whose centred row is told so.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {
    public interface ClickListener {
        void onClick(ViewHolder holder);

        /**
         * Never called here; the library calls it for a tap above the first row.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        /**
         * Never called here, nor onScrollStateChanged, unlike the library's list.
         */
        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int central = -1;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(v -> {
                    if (clickListener != null)
                        clickListener.onClick((ViewHolder) getChildViewHolder(v));
                });
                updateCentre();
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        // Unlike the library's list, no row is snapped to the centre when scrolling stops.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                for (OnScrollListener listener : scrollListeners)
                    listener.onScroll(dy);
                updateCentre();
            }
        });
    }

    /** The row nearest the middle is the central one; each row hears whether it is. */
    private void updateCentre() {
        View centre = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        if (centre == null && getChildCount() > 0)
            centre = getChildAt(0);
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof OnCenterProximityListener) {
                if (getChildAt(i) == centre)
                    ((OnCenterProximityListener) getChildAt(i)).onCenterPosition(false);
                else
                    ((OnCenterProximityListener) getChildAt(i)).onNonCenterPosition(false);
            }
        int position = centre == null ? -1 : getChildAdapterPosition(centre);
        if (position != central) {
            central = position;
            for (OnScrollListener listener : scrollListeners)
                listener.onCentralPositionChanged(position);
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Ignored here; the library uses it to decide whether the list claims touches.
     */
    public void setGreedyTouchMode(boolean greedy) {
    }
}
