package com.milelia.musicplayer.streamplayer.utilities;

import android.view.View;

/**
 * A click listener that ignores clicks closer than 350 ms to the last accepted one, so a double
 * tap opens a screen once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onDebouncedClick();

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= 350L) {
            lastClickTime = now;
            onDebouncedClick();
        }
    }
}
