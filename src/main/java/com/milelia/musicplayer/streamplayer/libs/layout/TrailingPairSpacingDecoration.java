/*
 * Gives every item a left inset of spacing and bottomSpacing below it. Only the last two adapter
 * positions, counted from the item count of the current layout pass, also get a right inset. With
 * 6 items, positions 4 and 5 get it.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class TrailingPairSpacingDecoration extends RecyclerView.ItemDecoration {
   private int spacing;
   private int bottomSpacing;

   public TrailingPairSpacingDecoration(int spacing, int bottomSpacing) {
      this.spacing = spacing;
      this.bottomSpacing = bottomSpacing;
   }

   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      int itemCount = state.getItemCount();
      outRect.left = this.spacing;
      if (position != itemCount - 1) {
         if (position == itemCount - 2) {
            outRect.right = this.spacing;
         }
      } else {
         outRect.right = this.spacing;
      }

      outRect.bottom = this.bottomSpacing;
   }
}
