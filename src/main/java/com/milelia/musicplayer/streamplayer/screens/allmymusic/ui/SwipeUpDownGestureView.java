/*
 * Watches every touch that passes through this layout for vertical drags and reports the total
 * vertical distance to one listener, without consuming any event. Touch-down resets the total and
 * calls onSwipeStart. Each move adds the step's vertical distance when it is at least as large as
 * the horizontal one, then reports the running total. swipeListener must be set before the first
 * touch, because it is called without a null check.
 */
package com.milelia.musicplayer.streamplayer.screens.allmymusic.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SwipeUpDownGestureView extends RelativeLayout {
    static ArrayList<SwipeListener> listeners = new ArrayList();
    float lastX = 0;
    float lastY = 0;
    public SwipeListener swipeListener;
    int activePointerId;
    public boolean gestureEnabled = false;
    /**
     * Reset on each touch-down. While it is true, moves are tracked but not reported.
     */
    public boolean consumed = false;
    float totalDeltaY = 0;
    float initialOffset = 0;

    public SwipeUpDownGestureView(Context context) {
        super(context);
    }

    public SwipeUpDownGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeUpDownGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeUpDownGestureView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public interface SwipeListener {
        void onSwipeStart();
        boolean onSwipeMove(float distance);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                consumed = false;
                // The first finger down, at pointer index 0, becomes the tracked pointer.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex != -1) {
                    lastY = MotionEventCompat.getY(ev, pointerIndex);
                    lastX = MotionEventCompat.getX(ev, pointerIndex);
                    totalDeltaY = 0;
                    swipeListener.onSwipeStart();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                if (pointerIndex >= 0) {
                    // The newest finger becomes the tracked pointer, and its moves count from
                    // where it touched down.
                    activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    lastY = MotionEventCompat.getY(ev, pointerIndex);
                    lastX = MotionEventCompat.getX(ev, pointerIndex);
                } else {
                    // Returning here skips dispatching the event to the children.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex != -1) {
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    float x = MotionEventCompat.getX(ev, pointerIndex);
                    // Only mostly vertical movement counts towards the swipe distance
                    if (Math.abs(y - lastY) >= Math.abs(x - lastX)) {
                        totalDeltaY += (y - lastY);
                    }
                    if(!consumed) {
                        // The listener gets the total since touch-down, not the step. It is
                        // positive for downward drags, since screen y grows downward.
                        swipeListener.onSwipeMove(totalDeltaY);
                    }
                    // The last point is updated even after horizontal steps, so each step is
                    // measured from the previous event.
                    lastY = MotionEventCompat.getY(ev, pointerIndex);
                    lastX = MotionEventCompat.getX(ev, pointerIndex);
                }
                break;
            }
        }
        // Every event still goes to the children, so the list scrolls while the swipe is tracked.
        return super.dispatchTouchEvent(ev);
    }
}
