package com.milelia.musicplayer.streamplayer.listeners;

/**
 * The adapter side of drag-to-reorder (see ItemTouchCallback): whether its rows may be swiped or
 * dragged after a long press, and the move of a dragged row.
 */
public interface ConditionChecker {
    boolean isItemViewSwipeEnabled();
    boolean isLongPressDragEnabled();
    /**
     * Moves the row at fromPosition to toPosition and says whether the move was taken.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
