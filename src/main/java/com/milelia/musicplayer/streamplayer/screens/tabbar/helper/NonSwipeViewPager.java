/*
 * A ViewPager whose swipe gestures can be switched off, while page changes made through
 * setCurrentItem keep working.
 */
package com.milelia.musicplayer.streamplayer.screens.tabbar.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeViewPager extends ViewPager {

    /**
     * Swiping is on by default, and only setPagingEnabled changes it.
     */
    private boolean swipeEnabled = true;

    public NonSwipeViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * When swiping is off, both touch methods return false. The pager then neither consumes nor
     * intercepts events, so they pass to the child pages unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasEventHandled = false;
        if (swipeEnabled) {
            wasEventHandled = super.onTouchEvent(event);
        }
        return wasEventHandled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean wasEventIntercepted = false;
        if (swipeEnabled) {
            wasEventIntercepted = super.onInterceptTouchEvent(event);
        }
        return wasEventIntercepted;
    }

    public void setPagingEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
