package com.milelia.musicplayer.streamplayer.observers;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.milelia.musicplayer.streamplayer.listeners.ConditionChecker;

/**
 * Drag-to-reorder for a list whose adapter is a ConditionChecker: rows are dragged up and down
 * after a long press while the adapter isLongPressDragEnabled(), and each step is handed to
 * onItemMove(from, to), which moves the row and says whether the move was taken. Swiping is left
 * to the rows themselves.
 */
public final class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ConditionChecker adapter;

    public ItemTouchCallback(ConditionChecker adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isItemViewSwipeEnabled();
    }
}
