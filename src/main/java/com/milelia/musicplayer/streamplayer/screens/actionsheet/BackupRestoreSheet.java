/*
 * Shows a two-option sheet whose labels and mode come from its arguments, and reports the choice
 * by local broadcast rather than through a callback. onCreate reads the Bundle, and onCreateView
 * puts the labels on the two rows. Each row dismisses the sheet, then broadcasts on the backup or
 * restore tag with an "action" extra of 1 or 2. Receivers can tell the two options apart only by
 * that number.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

public final class BackupRestoreSheet extends ActionSheetActivity.ActionSheetFragment {
    private FrameLayout action1Layout;
    private FrameLayout action2Layout;

    /**
     * Read in onCreate from "textaction1", "textaction2" and "isactionbackup". With no arguments
     * the labels stay null and isBackup stays false, so both rows broadcast on the restore tag.
     */
    String action1Text;
    String action2Text;
    boolean isBackup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            action1Text = getArguments().getString("textaction1");
            action2Text = getArguments().getString("textaction2");
            isBackup = getArguments().getBoolean("isactionbackup");
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate
                (R.layout.actionsheet_backup_restore, container, false);

        TextView action1View = (TextView) rootView.findViewById(R.id.tvAction1);
        TextView action2View = (TextView) rootView.findViewById(R.id.tvAction2);

        action1View.setText(action1Text);
        action2View.setText(action2Text);

        action1Layout = (FrameLayout) rootView.findViewById(R.id.mrAction1);
        action1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both rows pick the same tag from isBackup and differ only in the extra. For
                // example, with isBackup false the second row sends restoreListenerTag with action
                // 2.
                Intent intent = new Intent(isBackup ? ListenerTags.backupListenerTag : ListenerTags.restoreListenerTag);
                intent.putExtra("action", 1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        action2Layout = (FrameLayout) rootView.findViewById(R.id.mrAction2);
        action2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(isBackup ? ListenerTags.backupListenerTag : ListenerTags.restoreListenerTag);
                intent.putExtra("action", 2);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        return rootView;
    }
}
