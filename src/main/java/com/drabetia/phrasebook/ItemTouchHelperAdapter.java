/*
 * Callbacks that the favourites touch helper calls with adapter positions.
 */
package com.drabetia.phrasebook;

/**
 * What the favourites list's ItemTouchHelper tells its adapter: a row dragged to a new place, or
 * swiped away.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
