/*
 * Asks the user to confirm reordering a playlist whose id comes in the "ReorderPlaylistId"
 * argument. Cancel only dismisses; confirm dismisses and broadcasts the id under "PlaylistID" on a
 * fixed reorder tag. Unlike the delete sheets, the receiver is not chosen by the caller.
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
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

public final class ReorderPlaylistSheet extends ActionSheetActivity.ActionSheetFragment {
    private FrameLayout cancelLayout;
    private FrameLayout confirmLayout;

    /**
     * Stays 0 when the sheet has no arguments or the key is missing, and that 0 is what confirm
     * would send.
     */
    private long playlistId;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            playlistId = getArguments().getLong("ReorderPlaylistId");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.actionsheet_playlist_reorder, container, false);

        cancelLayout = (FrameLayout) rootView.findViewById(R.id.ripPlaylistReorderCancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmLayout = (FrameLayout) rootView.findViewById(R.id.ripPlaylistReorderYes);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Any receiver registered for this tag gets the id as a long. The extra key is the
                // same one the playlist delete sheet uses.
                Intent intent = new Intent(ListenerTags.playlistReorderFromPlaylistEditTag);
                intent.putExtra("PlaylistID", playlistId);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        return rootView;


    }
}
