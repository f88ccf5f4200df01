/*
 * Does the geometry behind CustomSnapHelper. findStartSnapView and findEndSnapView choose the view
 * to snap to from what a LinearLayoutManager shows. distanceToStart and distanceToEnd measure how
 * far that view's edge sits from the padded edge. CustomSnapHelper.findSnapView sets snapPending,
 * and scrollListener clears it when a scroll settles or stops. scrollListener is attached only
 * when callback is non-null at attach time.
 */
package com.milelia.musicplayer.streamplayer.libs.layout;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shared state for CustomSnapHelper: alignment, RTL flag, edge handling and cached orientation
 * helpers.
 */
final class SnapState {
   boolean isRtl;
   boolean snapPending;
   /**
    * Each OrientationHelper is created on first use and then reused, so it stays bound to the
    * layout manager passed on that first call.
    */
   private OrientationHelper horizontalHelper;
   private OrientationHelper verticalHelper;
   RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
      public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
         super.onScrollStateChanged(recyclerView, newState);
         // Clearing the flag on SETTLING means the IDLE branch below runs only if findSnapView has
         // set the flag again after settling began.
         if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            snapPending = false;
         }

         if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending && SnapState.this.callback != null) {
            // The snapped position is looked up but not reported anywhere
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
               if (snapAlignment != 11 && snapAlignment != 48) {
                  if (snapAlignment == 13 || snapAlignment == 80) {
                     ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                  }
               } else {
                  ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
               }
            }
            // Cleared so that later IDLE events do nothing until findSnapView sets the flag again.
            snapPending = false;
         }

      }
   };
   /**
    * When true, both find methods return the nearest view at the list edge instead of null.
    */
   private boolean keepEdge = false;
   int snapAlignment = 11;
   CustomSnapHelper.SnapMarker callback = null;

   public SnapState() {}

   final int distanceToStart(View targetView, OrientationHelper helper, boolean fromEnd) {
      // In RTL the start edge is measured with distanceToEnd, and the flag stops the two methods
      // from calling each other more than once. A decorated start of 40 against a padded start of
      // 16 gives 24, a 24 px scroll forward.
      return this.isRtl && !fromEnd ? this.distanceToEnd(
         targetView, helper, true) : helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
   }

   final int distanceToEnd(View targetView, OrientationHelper helper, boolean fromStart) {
      // The result is negative when the view ends before the padded end: a decorated end of 1000
      // against 1064 gives -64, a 64 px scroll back.
      return this.isRtl && !fromStart ? this.distanceToStart(
         targetView, helper, true) : helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
   }

   final View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
      View targetView = null;
      if (layoutManager instanceof LinearLayoutManager) {
         LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
         boolean reverseLayout = linearLayoutManager.getReverseLayout();
         int adapterPosition;
         if (reverseLayout) {
            // In a reversed layout, the item nearest the start edge has the last visible position.
            adapterPosition = linearLayoutManager.findLastVisibleItemPosition();
         } else {
            adapterPosition = linearLayoutManager.findFirstVisibleItemPosition();
         }

         // A grid steps a whole row at a time.
         int spanCount = layoutManager instanceof GridLayoutManager
            ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
         // NO_POSITION means no child is laid out, so there is nothing to snap to.
         if (adapterPosition == RecyclerView.NO_POSITION) {
            return null;
         }

         View nearestHorizontalView = layoutManager.findViewByPosition(adapterPosition);
         // The share of the view still inside the list: in LTR, a 300 px view whose decorated end
         // is at 200 gives 0.67. A fully visible view gives more than 1.
         float visibilityRatio;
         if (this.isRtl) {
            visibilityRatio = (float) (helper.getTotalSpace() - helper.getDecoratedStart(nearestHorizontalView)) 
               / (float) helper.getDecoratedMeasurement(nearestHorizontalView);
         } else {
            visibilityRatio = (float) helper.getDecoratedEnd(nearestHorizontalView) / (float) helper.getDecoratedMeasurement(nearestHorizontalView);
         }

         // True when the far end of the list is fully visible, so no further scroll can bring a
         // later item to the start.
         boolean isEdgeReached;
         if (reverseLayout) {
            isEdgeReached = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
         } else {
            isEdgeReached = linearLayoutManager.findLastCompletelyVisibleItemPosition() 
               == layoutManager.getItemCount() - 1;
         }

         // Snap to the nearest view when more than half of it is visible
         if (visibilityRatio > 0.5F && !isEdgeReached) {
            return nearestHorizontalView;
         }

         if (this.keepEdge && isEdgeReached) {
            return nearestHorizontalView;
         }

         // At the edge, null means no snap, and the list stays where it stopped.
         if (isEdgeReached) {
            return null;
         }

         // Otherwise the target is the next item, one row ahead in a grid. A first visible
         // position of 6 with 3 spans gives position 9. findViewByPosition returns null when that
         // position is not laid out.
         if (reverseLayout) {
            targetView = layoutManager.findViewByPosition(adapterPosition - spanCount);
         } else {
            targetView = layoutManager.findViewByPosition(adapterPosition + spanCount);
         }
      }

      return targetView;
   }

   /**
    * Mirrors findStartSnapView: it takes the item nearest the end edge, measures how much of it
    * shows from the end, and treats a fully visible first item as the edge. Otherwise it steps one
    * row toward the start, so a last visible position of 9 with one span gives 8.
    */
   final View findEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
      View targetView = null;
      if (layoutManager instanceof LinearLayoutManager) {
         LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
         boolean reverseLayout = linearLayoutManager.getReverseLayout();
         int adapterPosition;
         if (reverseLayout) {
            adapterPosition = linearLayoutManager.findFirstVisibleItemPosition();
         } else {
            adapterPosition = linearLayoutManager.findLastVisibleItemPosition();
         }

         int spanCount = layoutManager instanceof GridLayoutManager
            ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
         if (adapterPosition == RecyclerView.NO_POSITION) {
            return null;
         }

         View nearestView = layoutManager.findViewByPosition(adapterPosition);
         float visibilityRatio;
         if (this.isRtl) {
            visibilityRatio = (float) helper.getDecoratedEnd(nearestView) / (float) helper.getDecoratedMeasurement(nearestView);
         } else {
            visibilityRatio = (float) (helper.getTotalSpace() - helper.getDecoratedStart(nearestView)) 
               / (float) helper.getDecoratedMeasurement(nearestView);
         }

         boolean isEdgeReached;
         if (reverseLayout) {
            isEdgeReached = linearLayoutManager.findLastCompletelyVisibleItemPosition() 
               == layoutManager.getItemCount() - 1;
         } else {
            isEdgeReached = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
         }

         if (visibilityRatio > 0.5F && !isEdgeReached) {
            return nearestView;
         }

         if (this.keepEdge && isEdgeReached) {
            return nearestView;
         }

         if (isEdgeReached) {
            return null;
         }

         if (reverseLayout) {
            targetView = layoutManager.findViewByPosition(adapterPosition + spanCount);
         } else {
            targetView = layoutManager.findViewByPosition(adapterPosition - spanCount);
         }
      }

      return targetView;
   }

   final OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
      if (this.verticalHelper == null) {
         this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
      }

      return this.verticalHelper;
   }

   final OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
      if (this.horizontalHelper == null) {
         this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
      }

      return this.horizontalHelper;
   }
}
