package com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

import android.support.v4.app.Fragment;

public class ActionSheetFragment extends Fragment {
    public CloseListener closeListener;

    /**
     * Runs the host's dismiss animation. It does nothing until a listener is set.
     */
    public final void dismiss() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public interface CloseListener {
        void onClose();
    }
}
