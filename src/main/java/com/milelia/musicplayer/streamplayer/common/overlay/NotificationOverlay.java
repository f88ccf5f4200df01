/*
 * Holds a view that is shown straight through the system window manager, together with its layout
 * parameters, button and check box, which the caller fills in. The nested click listener removes
 * that view at once and, if the box is ticked, first stores a boolean preference flag.
 */
package com.milelia.musicplayer.streamplayer.common.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.milelia.musicplayer.streamplayer.common.HDApplication;

public final class NotificationOverlay {
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public View view;
    public Button button;
    public CheckBox checkBox;
    public LayoutInflater inflater;
    private Context context;

    /**
     * The constructor only fetches the inflater and window manager; view, button, checkBox and
     * layoutParams are left null for the caller to set before the view is added.
     */
    public NotificationOverlay(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static final class OkClickListener implements View.OnClickListener {
        final NotificationOverlay overlay;

        public OkClickListener(NotificationOverlay overlay) {
            this.overlay = overlay;
        }

        @Override
        public final void onClick(View view) {
            // The flag is only ever written as true here, so an unticked box leaves any earlier
            // stored value as it was.
            if (this.overlay.checkBox.isChecked()) {
                HDApplication.getInstance().getPrefs().putBoolean("DONT_SHOW_NOFITY_MUSIC_IN_BACKGROUND", true);
            }
            // The immediate removal needs view to be attached to this same window manager; the
            // listener keeps no state of its own and reads everything through overlay.
            this.overlay.windowManager.removeViewImmediate(this.overlay.view);
        }
    }
}
