/*
 * Confirms a playlist deletion. The playlist id and a reply action name arrive as arguments;
 * cancel only closes the sheet, and confirm closes it and broadcasts the id locally on that action
 * name. The sheet deletes nothing itself: the receiver registered for the sender's action gets the
 * request.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

public final class DeletePlaylistSheet extends ActionSheetActivity.ActionSheetFragment {
    private RelativeLayout cancelLayout;
    private RelativeLayout deleteLayout;

    /**
     * Filled from "DeletePlaylistId" and "SenderName". If either key is missing, Bundle gives 0 or
     * null.
     */
    private long playlistId;
    private String senderName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            playlistId = getArguments().getLong("DeletePlaylistId");
            senderName = getArguments().getString("SenderName");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate
                (R.layout.actionsheet_playlist_delete, container, false);

        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.ripPlaylistDeleteCancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.ripPlaylistDeleteYes);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The sender name becomes the Intent action, so only a receiver registered for
                // that exact string gets the "PlaylistID" extra. A screen can therefore open the
                // sheet and listen for its own name.
                Intent intent = new Intent(senderName);
                intent.putExtra("PlaylistID", playlistId);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            }
        });
        return rootView;
    }
}
