/*
 * Insets items in a GridLayoutManager grid. Items with span size 2 get spacing on both sides,
 * other items get left or right column insets by parity, and every item gets bottomSpacing below.
 * The parent's layout manager must be a GridLayoutManager, or the cast throws.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpanSpacingDecoration extends RecyclerView.ItemDecoration {
   private int columnCursor;
   private boolean keepRun;
   private int spacing;
   private int bottomSpacing;

   public GridSpanSpacingDecoration(int spacing, int bottomSpacing) {
      this.columnCursor = 0;
      this.spacing = spacing;
      this.bottomSpacing = bottomSpacing;
      this.keepRun = false;
      this.columnCursor = 0;
   }

   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
      int spanSize = gridLayoutManager.getSpanSizeLookup().getSpanSize(position);
      outRect.left = this.spacing;
      if (spanSize == 2) {
         outRect.right = this.spacing;
         ++this.columnCursor;
      } else {
         // keepRun starts false and this class never sets it, so columnCursor is reset before each
         // single-span item and parity comes from position alone. With spacing 16, an even
         // position gets 16 left and 8 right, and an odd one gets 8 left and 0 right.
         if (!this.keepRun) {
            this.columnCursor = 0;
         }

         if ((this.columnCursor + position) % 2 == 0) {
            outRect.right = this.spacing / 2;
         } else {
            outRect.left = this.spacing / 2;
         }
      }

      outRect.bottom = this.bottomSpacing;
   }
}
