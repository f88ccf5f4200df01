package com.daimajia.swipe;

/**
 * Stand-in for AndroidSwipeLayout's SimpleSwipeListener: a SwipeListener that does nothing, to
 * override only the calls wanted.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
