/*
 * Confirms a track deletion in the same shape as the playlist sheet. A track id and a reply action
 * come in as arguments; cancel only dismisses, and confirm broadcasts the id under "TrackID" to
 * the sender's action. Here the broadcast is sent before dismiss(), whereas the other sheets
 * dismiss first.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

public final class DeleteTrackSheet extends ActionSheetActivity.ActionSheetFragment {

    private FrameLayout cancelLayout;
    private FrameLayout confirmLayout;
    /**
     * Filled from "DeleteTrackId" and "SenderName" in onCreate; absent keys leave 0 and null.
     */
    private long trackId;
    private String senderName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            trackId = getArguments().getLong("DeleteTrackId");
            senderName = getArguments().getString("SenderName");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate
                (R.layout.actionsheet_song_delete, container, false);

        cancelLayout = (FrameLayout) rootView.findViewById(R.id.ripSongDeleteCancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmLayout = (FrameLayout) rootView.findViewById(R.id.ripSongDeleteYes);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is the caller-supplied sender name, so the reply reaches only
                // the receiver registered under that name, with the track id as a long.
                Intent intent = new Intent(senderName);
                intent.putExtra("TrackID", trackId);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            }
        });
        return rootView;
    }
}
