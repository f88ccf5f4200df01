/*
 * Gives every item a right inset of spacing, and gives the item at adapter position 0 a left inset
 * as well. A horizontal row then has the same gap before the first item, between items and after
 * the last.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class FirstItemSpacingDecoration extends RecyclerView.ItemDecoration {
   private int spacing;

   public FirstItemSpacingDecoration(int spacing) {
      this.spacing = spacing;
   }

   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.right = this.spacing;
      if (parent.getChildAdapterPosition(view) == 0) {
         outRect.left = this.spacing;
      }
   }
}
