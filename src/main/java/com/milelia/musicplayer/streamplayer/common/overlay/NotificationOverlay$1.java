package com.milelia.musicplayer.streamplayer.common.overlay;

import android.view.View;

import com.milelia.musicplayer.streamplayer.common.HDApplication;

public final class NotificationOverlay$1 implements View.OnClickListener {
    final NotificationOverlay overlay;

    public NotificationOverlay$1(NotificationOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onClick(View view) {
        // Only a ticked box stores the opt-out flag; the overlay view is removed from the window
        // either way.
        if (this.overlay.checkBox.isChecked()) {
            HDApplication.getInstance().getPrefs().putBoolean("DONT_SHOW_NOFITY_MUSIC_IN_BACKGROUND", true);
        }
        this.overlay.windowManager.removeViewImmediate(this.overlay.view);
    }
}
