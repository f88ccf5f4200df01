/*
 * Turns touches over a RecyclerView's children into tap callbacks that carry the adapter position.
 * onInterceptTouchEvent passes events to a GestureDetector whose onSingleTapUp returns true, so
 * the detector reports true on the up event of a single tap. Only then, and if enough time has
 * passed since lastTapTime, is the listener called.
 */
package com.milelia.musicplayer.streamplayer.libs.interaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class ItemTouchListener implements RecyclerView.OnItemTouchListener {
   private long lastTapTime;
   private OnItemTapListener listener;
   private GestureDetector gestureDetector;

   public ItemTouchListener(Context context, final RecyclerView recyclerView, OnItemTapListener interactionListener) {
      this.listener = interactionListener;
      this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
         public final boolean onSingleTapUp(MotionEvent e) {
            return true;
         }

         public final void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && ItemTouchListener.this.listener != null) {
               recyclerView.getChildAdapterPosition(childView);
            }

         }
      });
   }

   public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
      // The conditions short-circuit, so the detector is fed only events that land on a child
      // while a listener is set.
      View childView = view.findChildViewUnder(event.getX(), event.getY());
      // Taps closer than 350 ms to the previous one are ignored
      if (childView != null && this.listener != null && this.gestureDetector.onTouchEvent(event) 
         && System.currentTimeMillis() - this.lastTapTime >= 350L) {
         this.lastTapTime = System.currentTimeMillis();
         // getChildAdapterPosition returns RecyclerView.NO_POSITION when the child has no current
         // adapter position, and that value is passed on unchanged.
         this.listener.onItemTapped(view.getChildAdapterPosition(childView));
      }

      // Returning false never claims the gesture, so scrolling and child clicks keep working, and
      // onTouchEvent here is never called.
      return false;
   }

   public final void onTouchEvent(RecyclerView rv, MotionEvent e) {}

   public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

   public interface OnItemTapListener {
      void onItemTapped(int position);
   }
}
