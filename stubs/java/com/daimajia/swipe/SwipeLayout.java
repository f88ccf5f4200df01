/*
 * Imitates AndroidSwipeLayout's SwipeLayout by tracking touches itself and settling open or closed
 * with a 200 ms ValueAnimator. Only horizontal swipes are handled, from the Left or Right edge.
 * The library also offers Top and Bottom edges and more listener calls.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose last child is the surface and
 * whose first child (or the view given to addDrag) is the drag view. A horizontal swipe slides
 * the surface away from the drag edge to reveal the drag view; it settles open when more than
 * half of the drag view shows. The drag view should be as wide as its content (wrap_content).
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Left and Right here; the library's DragEdge also has Top and Bottom.
     */
    public enum DragEdge { Left, Right }

    /** PullOut: the drag view slides in with the surface. LayDown: it lies still under it. */
    public enum ShowMode { LayDown, PullOut }

    /**
     * The library's SwipeListener also declares onStartClose, onUpdate and onHandRelease, so
     * listeners written against it may expect calls this stub never makes.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int CLOSED = 0;
    private static final int MOVING = 1;
    private static final int OPENED = 2;

    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private View dragView;
    // How far the surface is moved: 0 when closed, openOffset() when open.
    private float offset;
    private int state = CLOSED;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public void addDrag(DragEdge edge, View child) {
        dragEdge = edge;
        dragView = child;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void open(boolean smooth) {
        moveTo(openOffset(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View getDragView() {
        if (getChildCount() < 2) {
            return null;
        }
        return dragView != null && dragView.getParent() == this ? dragView : getChildAt(0);
    }

    private float openOffset() {
        View drag = getDragView();
        int width = drag == null ? 0 : drag.getMeasuredWidth();
        return dragEdge == DragEdge.Right ? -width : width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drag = getDragView();
        if (drag != null) {
            // The drag view sits at its edge; applyOffset moves it out of sight while closed.
            int width = drag.getMeasuredWidth();
            int x = dragEdge == DragEdge.Right ? getWidth() - getPaddingRight() - width : getPaddingLeft();
            drag.layout(x, drag.getTop(), x + width, drag.getTop() + drag.getMeasuredHeight());
        }
        if (state == OPENED) {
            offset = openOffset();
        }
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View drag = getDragView();
        if (surface == null || drag == surface) {
            return;
        }
        surface.setTranslationX(offset);
        drag.setTranslationX(showMode == ShowMode.PullOut ? offset - openOffset() : 0);
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
        int newState = value == 0 ? CLOSED : (value == openOffset() ? OPENED : MOVING);
        if (newState == state) {
            return;
        }
        int oldState = state;
        state = newState;
        for (SwipeListener listener : new ArrayList<SwipeListener>(swipeListeners)) {
            if (oldState == CLOSED) {
                listener.onStartOpen(this);
            }
            if (newState == OPENED) {
                listener.onOpen(this);
            } else if (newState == CLOSED) {
                listener.onClose(this);
            }
        }
    }

    private void moveTo(float target, boolean smooth) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        if (!smooth || offset == target) {
            setOffset(target);
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    private float clamp(float value) {
        float open = openOffset();
        return Math.max(Math.min(0, open), Math.min(Math.max(0, open), value));
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downOffset = offset;
        dragging = false;
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private boolean checkDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            if (settleAnimator != null) {
                settleAnimator.cancel();
                settleAnimator = null;
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getDragView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDragView() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(event)) {
                    setOffset(clamp(downOffset + event.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveTo(Math.abs(offset) > Math.abs(openOffset()) / 2 ? openOffset() : 0, true);
                }
                return true;
            default:
                return true;
        }
    }
}
