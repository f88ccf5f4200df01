/*
 * Offers two ways to import a named playlist, plus a cancel row, as an action sheet. onCreate
 * builds the heading from the "playlistName" argument, and onCreateView shows it and wires the
 * rows. Each import row reports its choice through listener and then dismisses the sheet, so
 * listener must be set before the user taps.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;

public final class PlaylistImportSheet extends ActionSheetActivity.ActionSheetFragment {
    private RelativeLayout importPlaylistButton;
    private TextView playlistNameText;
    private RelativeLayout importLibraryButton;
    private RelativeLayout cancelButton;

    public ItemSelectListener listener;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here; a missing or null name falls back to "Playlist",
        // so "Rock" gives "Import Rock" and no name gives "Import Playlist".
        title = args.getString("playlistName", "Playlist");
        title = "Import " + title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.actionsheet_song_import_all, container, false);
        importPlaylistButton = (RelativeLayout)rootView.findViewById(R.id.ripImportPlaylist);
        importPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 stands for the playlist-import row; the listener runs before the sheet
                // is dismissed.
                listener.onItemSelected(0, null);
                dismiss();
            }
        });
        playlistNameText = (TextView)rootView.findViewById(R.id.tvPlaylistName);
        // Only the name text is null-checked; the three button rows are dereferenced directly and
        // must exist in the layout.
        if (playlistNameText != null) {
            playlistNameText.setText(title);
        }
        importLibraryButton = (RelativeLayout)rootView.findViewById(R.id.ripImportLibary);
        importLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 stands for the library-import row, so the listener tells the two choices
                // apart by index alone.
                listener.onItemSelected(1, null);
                dismiss();
            }
        });
        cancelButton = (RelativeLayout)rootView.findViewById(R.id.ripCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
