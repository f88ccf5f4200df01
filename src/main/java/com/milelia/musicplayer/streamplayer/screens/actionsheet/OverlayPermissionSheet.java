/*
 * Shows a permission message with the app's name filled in, and hands the choice back through an
 * ActionListener field rather than a broadcast. Open settings dismisses the sheet and then reports
 * ACTION_OPEN_SETTINGS; cancel reports ACTION_CANCEL and then dismisses. Acting on the choice,
 * including opening any settings, is left to the listener.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.callback.ActionListener;

public final class OverlayPermissionSheet extends ActionSheetActivity.ActionSheetFragment {
    private FrameLayout cancelLayout;
    private FrameLayout openSettingsLayout;
    private TextView messageView;

    /**
     * Codes passed to onActionSelected: 0 for cancel, 1 for open settings.
     */
    public static int ACTION_CANCEL = 0;
    public static int ACTION_OPEN_SETTINGS = 1;

    /**
     * Set by the caller before a tap. When it is null, both rows just dismiss the sheet and the
     * choice is dropped.
     */
    public ActionListener listener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.actionsheet_overlay_permission, container, false);

        messageView = (TextView) rootView.findViewById(R.id.tvMessage);
        // permission_message is formatted with app_name as its one argument, so the text names the
        // app.
        messageView.setText(getString(R.string.permission_message, getString(R.string.app_name)));

        openSettingsLayout = (FrameLayout) rootView.findViewById(R.id.ripOpenSetting);
        openSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onActionSelected(ACTION_OPEN_SETTINGS);
                }
            }
        });

        cancelLayout = (FrameLayout) rootView.findViewById(R.id.ripCancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionSelected(ACTION_CANCEL);
                }
                dismiss();
            }
        });
        return rootView;
    }


}
