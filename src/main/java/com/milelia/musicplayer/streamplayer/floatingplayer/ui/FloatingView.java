/*
 * A RelativeLayout that passes every key event reaching it to one registered listener before
 * normal dispatch runs.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class FloatingView extends RelativeLayout {

    private KeyEventListener keyEventListener;

    public interface KeyEventListener{
        void onKeyEvent(KeyEvent event);
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setFloatingViewKeyEventListener(KeyEventListener listener){
        keyEventListener = listener;
    }

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatingView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener only observes the event and cannot consume it, because the return value
        // always comes from the normal dispatch below.
        if (keyEventListener != null) {
            keyEventListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
