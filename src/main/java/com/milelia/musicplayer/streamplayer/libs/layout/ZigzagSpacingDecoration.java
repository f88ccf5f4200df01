/*
 * Alternates horizontal insets by adapter position parity so that items pair up in two columns.
 * With spacing 20, even positions get 20 left and 10 right, odd ones get 10 left and 0 right, and
 * every item gets bottomSpacing below.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ZigzagSpacingDecoration extends RecyclerView.ItemDecoration {
   private int spacing;
   private int bottomSpacing;

   public ZigzagSpacingDecoration(int spacing, int bottomSpacing) {
      this.spacing = spacing;
      this.bottomSpacing = bottomSpacing;
   }

   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      outRect.left = this.spacing;
      if (position % 2 == 0) {
         outRect.right = this.spacing / 2;
      } else {
         outRect.left = this.spacing / 2;
      }

      outRect.bottom = this.bottomSpacing;
   }
}
