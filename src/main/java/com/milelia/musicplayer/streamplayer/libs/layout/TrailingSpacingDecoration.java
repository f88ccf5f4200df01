/*
 * Gives every item a left inset of spacing and bottomSpacing below it. The last four adapter
 * positions, counted from the item count of the current layout pass, also get a right inset.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class TrailingSpacingDecoration extends RecyclerView.ItemDecoration {
   private int spacing;
   private int bottomSpacing;

   public TrailingSpacingDecoration(int spacing, int bottomSpacing) {
      this.spacing = spacing;
      this.bottomSpacing = bottomSpacing;
   }

   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      // With 10 items, positions 6 to 9 get right spacing.
      int itemCount = state.getItemCount();
      outRect.left = this.spacing;
      // The last four items also get right spacing
      if (position != itemCount - 1 && position != itemCount - 2 && position != itemCount - 3) {
         if (position == itemCount - 4) {
            outRect.right = this.spacing;
         }
      } else {
         outRect.right = this.spacing;
      }

      outRect.bottom = this.bottomSpacing;
   }
}
