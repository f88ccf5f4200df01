package com.milelia.musicplayer.streamplayer.common.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Holds the window manager, inflater and view pieces for one overlay; the fields are public so the
 * click listener can reach them.
 */
public final class NotificationOverlay {
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public View view;
    public Button button;
    public CheckBox checkBox;
    public LayoutInflater inflater;
    private Context context;

    public NotificationOverlay(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
