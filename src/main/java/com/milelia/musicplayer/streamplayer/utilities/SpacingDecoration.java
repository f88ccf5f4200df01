package com.milelia.musicplayer.streamplayer.utilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds space under the last row of a vertical list, so the player bar or a banner over the bottom
 * of the screen does not hide it.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    /**
     * @param space the gap in pixels
     */
    public SpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = space;
        } else {
            outRect.bottom = 0;
        }
    }
}
