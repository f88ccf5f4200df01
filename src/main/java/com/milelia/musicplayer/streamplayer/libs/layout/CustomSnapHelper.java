/*
 * Snaps a RecyclerView so that an item's start or end edge lines up with the padded edge of the
 * list, rather than its center. findSnapView picks the target view through SnapState and marks a
 * snap as pending. calculateDistanceToFinalSnap then returns the scroll each axis needs to align
 * that view. All settings and working state live in the one SnapState the helper owns.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class CustomSnapHelper extends LinearSnapHelper {
   private final SnapState state = new SnapState();

   public final void attachToRecyclerView(RecyclerView recyclerView) {
      SnapState state = this.state;
      if (recyclerView != null) {
         // SnapHelper throws if a fling listener is already set, so clearing it first lets this
         // helper replace an earlier one.
         recyclerView.setOnFlingListener(null);
         // The RTL flag is read from the default locale only for horizontal alignments, and only
         // at attach time.
         if (state.snapAlignment == 11 || state.snapAlignment == 13) {
            state.isRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 
               && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
         }

         if (state.callback != null) {
            recyclerView.addOnScrollListener(state.scrollListener);
         }
      }

      super.attachToRecyclerView(recyclerView);
   }

   public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
      SnapState state = this.state;
      int[] out = new int[2];
      // An axis the layout manager cannot scroll gets 0. Otherwise alignment 11 (horizontal) or 48
      // (vertical) measures to the start edge, and any other value measures to the end edge.
      if (!layoutManager.canScrollHorizontally()) {
         out[0] = 0;
      } else if (state.snapAlignment == 11) {
         out[0] = state.distanceToStart(
            targetView, state.getHorizontalHelper(layoutManager), false);
      } else {
         out[0] = state.distanceToEnd(
            targetView, state.getHorizontalHelper(layoutManager), false);
      }

      if (!layoutManager.canScrollVertically()) {
         out[1] = 0;
      } else if (state.snapAlignment == 48) {
         out[1] = state.distanceToStart(targetView, state.getVerticalHelper(layoutManager), false);
      } else {
         out[1] = state.distanceToEnd(targetView, state.getVerticalHelper(layoutManager), false);
      }

      return out;
   }

   public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
      SnapState state = this.state;
      View targetView = null;
      // Alignments map as 11 horizontal start, 13 horizontal end, 48 vertical start and 80
      // vertical end. Any other value, or a layout manager that is not linear, gives null, which
      // means no snap.
      if (layoutManager instanceof LinearLayoutManager) {
         switch (state.snapAlignment) {
            case 11:
               targetView = state.findStartSnapView(layoutManager, state.getHorizontalHelper(layoutManager));
               break;
            case 13:
               targetView = state.findEndSnapView(layoutManager, state.getHorizontalHelper(layoutManager));
               break;
            case 48:
               targetView = state.findStartSnapView(layoutManager, state.getVerticalHelper(layoutManager));
               break;
            case 80:
               targetView = state.findEndSnapView(layoutManager, state.getVerticalHelper(layoutManager));
         }
      }

      state.snapPending = targetView != null;
      return targetView;
   }

   public interface SnapMarker {
   }
}
