/*
 * Lets the user add one track, read from the host activity's "model" extra, to any number of
 * stored playlists. onCreateView fills in the track header, loads every playlist into an
 * ImportPlaylistAdapter with the ones already holding the track marked, and wires the buttons. The
 * add button inserts the track first when playlistItems has no entry for its id, then inserts it
 * into each selected playlist and records the returned detail rows in playlistItems. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, inserts playlists
 * named by PlaylistCreateActivity and adds them to the list already selected.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.importplaylist.ImportPlaylistAdapter;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.milelia.musicplayer.streamplayer.screens.model.PlaylistItem;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistCreateActivity;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class SongImportSheet extends ActionSheetActivity.ActionSheetFragment {
    private TextView titleText;
    private TextView artistText;
    private TextView durationText;
    private ImageView trackImage;
    private RecyclerView playlistList;
    private FrameLayout createPlaylistButton;
    private FrameLayout addButton;
    private FrameLayout dismissButton;
    /**
     * Optional; each use is null-checked, and after a successful add it receives index 0 and the
     * track.
     */
    public ItemSelectListener listener;

    /**
     * Maps a track id to its playlist detail rows; a missing entry makes the add button insert the
     * track before linking it, and the entries drive the "already added" marks when the playlists
     * load.
     */
    public HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistItems = new HashMap<>();

    private ImportPlaylistAdapter adapter;
    private HDTrackModel track;
    /**
     * Kept across taps so repeated warnings reuse one Toast instead of stacking several.
     */
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, and not in onCreateView, so a playlist created while the sheet is open
        // still reaches the receiver; onDestroy removes it with the same tag.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playlistReceiver, new IntentFilter(ListenerTags.playlistCreateFromActionSheetTag));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.actionsheet_song_import, container, false);

        // Assumes the host activity's intent has extras; a null track only ends the setup below.
        track = getActivity().getIntent().getExtras().getParcelable("model");

        if (track == null) {
            // Returns the bare layout without wiring any button, so nothing can act on a missing
            // track.
            this.dismiss();
            return rootView;
        }

        titleText = (TextView) rootView.findViewById(R.id.txtTrackTitle);
        artistText = (TextView) rootView.findViewById(R.id.txtArtist);
        durationText = (TextView) rootView.findViewById(R.id.txtDuration);
        trackImage = (ImageView) rootView.findViewById(R.id.imgTrack);
        playlistList = (RecyclerView) rootView.findViewById(R.id.rvList);
        createPlaylistButton = (FrameLayout) rootView.findViewById(R.id.ripCreatePlaylist);
        addButton = (FrameLayout) rootView.findViewById(R.id.ripAdd);
        dismissButton = (FrameLayout) rootView.findViewById(R.id.ripDismiss);

        titleText.setText(track.getTitle());
        artistText.setText(track.getArtist());
        // fit() waits until the image view is measured and then scales to its bounds, which
        // centerCrop needs; noPlaceholder and noFade leave the view unchanged until the artwork
        // arrives.
        RequestCreator imageRequest = Picasso.get().load(track.getArtwork()).noPlaceholder().noFade().centerCrop();
        imageRequest.fit();
        imageRequest.into(trackImage, null);
        // formatElapsedTime treats the duration as seconds, so 245 shows as "4:05".
        durationText.setText(DateUtils.formatElapsedTime(track.duration));

        adapter = new ImportPlaylistAdapter(SongImportSheet.this);
        playlistList.setLayoutManager(new LinearLayoutManager(getContext()));
        playlistList.setAdapter(adapter);

        final ArrayList<HDTrackModel> trackItems = new ArrayList<>();
        trackItems.add(track);

        HDApplication.getInstance().getDatabaseHelper();
        PlaylistManager.queryAllPlaylists(new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> items) {
                if (error == null) {
                    ArrayList<PlaylistItem> newItems = new ArrayList<>();
                    // Each playlist is marked when any known detail row has its id, for example
                    // rows with playlist ids 1 and 5 against playlists [1, 3, 5] mark entries 0
                    // and 2; newItems.get(i) matches items.get(i) because exactly one entry is
                    // added per playlist.
                    ArrayList<HDPlaylistDetailItem> trackDetails = playlistItems.get(track.getTrackId());
                    for (int i = 0; i < items.size(); i++) {
                        HDPlaylistModel playlistModel = (HDPlaylistModel)items.get(i);
                        newItems.add(new PlaylistItem(
                                playlistModel.getDescription(),
                                playlistModel.getId()
                        ));
                        if (trackDetails != null) {
                            for (int j = 0; j < trackDetails.size(); j++) {
                                if (trackDetails.get(j).playlistId == playlistModel.getId()) {
                                    newItems.get(i).alreadyAdded = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Pre-select playlist 1 unless the track is already in it
                    if (newItems.get(0).id == 1 && !newItems.get(0).alreadyAdded) {
                        // The default pick goes into the adapter's selection before the list is
                        // replaced, so it is already checked when the rows first draw.
                        adapter.selectedItems.add(newItems.get(0));
                    }
                    // Replaces the contents of the adapter's own list in place, since the adapter
                    // keeps that list reference, then refreshes every row.
                    adapter.items.clear();
                    adapter.items.addAll(newItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        createPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlaylistCreateActivity.class);
                // Passes the same tag that playlistReceiver is registered for, as the SenderName
                // extra.
                intent.putExtra("SenderName", ListenerTags.playlistCreateFromActionSheetTag);
                startActivity(intent);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // A null entry means this sheet has no detail rows for the track, which selects
                 // the path that inserts the track row first.
                 ArrayList<HDPlaylistDetailItem> trackDetails = playlistItems.get(track.getTrackId());
                 // This is the adapter's live selection list, not a copy, so later changes to the
                 // selection show up in it.
                 final ArrayList<PlaylistItem> addItems = adapter.selectedItems;

                ArrayList<HDTrackModel> trackItems = new ArrayList<>();
                trackItems.add(track);

                if (trackDetails == null) {
                    HDApplication.getInstance().getDatabaseHelper();
                    TrackDao.insertTracks(trackItems, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> insertedTracks) {
                            if (error == null) {
                                // Shadows the field: inside this callback track is the model
                                // returned by the insert, and that model is what the listener
                                // receives.
                                final HDTrackModel track = (HDTrackModel)insertedTracks.get(0);

                                // On this path the empty-selection check comes only after the
                                // track is inserted, so a tap with nothing selected still stores
                                // the track.
                                if (addItems.size() > 0) {

                                    ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
                                    for (PlaylistItem addItem : addItems) {
                                        // Playlist id 1 gets type 2 and every other id gets type
                                        // 4, so ids [1, 7] give types [2, 4].
                                        int playlistType = addItem.id == 1 ? 2 : 4;
                                        HDApplication.getInstance().getDatabaseHelper();
                                        playlists.add(new HDPlaylistModel(addItem.id, 0, "", addItem.title, playlistType));
                                    }

                                    HDApplication.getInstance().getDatabaseHelper();
                                    // trackItems still holds the model from the intent, not the
                                    // one returned by the insert.
                                    PlaylistDetailManager.insertTracksIntoPlaylists(trackItems, playlists, new ResultCallback() {
                                        @Override
                                        public void onResult(Error error, ArrayList<Object> playlistDetailItems) {
                                            if (error == null) {
                                                ArrayList<HDPlaylistDetailItem> trackDetails = SongImportSheet.this.playlistItems.get(SongImportSheet.this.track.getTrackId());

                                                // New rows are appended to any existing list and
                                                // stored back under the track id, so a later tap
                                                // takes the branch that skips the track insert.
                                                if (trackDetails == null) {
                                                    trackDetails = new ArrayList<>();
                                                }

                                                for (Object addedItem : playlistDetailItems) {
                                                    trackDetails.add((HDPlaylistDetailItem)addedItem);
                                                }
                                                SongImportSheet.this.playlistItems.put(track.getTrackId(), trackDetails);
                                                // Show an interstitial on roughly one in three additions
                                                if (new Random().nextInt(3) == 0) {
                                                    InterstitialAdManager.showInterstitial(getContext());
                                                }
                                                // The toast is shown before dismiss, while
                                                // getContext() still refers to the host.
                                                Toast.makeText(getContext(), "Song added", Toast.LENGTH_SHORT).show();
                                                dismiss();
                                                if (SongImportSheet.this.listener != null) {
                                                    SongImportSheet.this.listener.onItemSelected(0, track);
                                                }
                                            }
                                        }
                                    });
                                }
                                else {
                                    if (toast == null) {
                                        toast = Toast.makeText(getContext(), "Please choose at least a playlist", Toast.LENGTH_SHORT);
                                    }
                                    // Cancelling before showing again restarts the same toast
                                    // instead of waiting for the previous one to end.
                                    toast.cancel();
                                    toast.show();
                                }
                            }
                        }
                    });
                }
                else {
                    // The track already has detail rows here, so only the playlist links are
                    // inserted and the selection is checked before any database call.
                    if (addItems.size() > 0) {
                        ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
                        for (PlaylistItem addItem : addItems) {
                            int playlistType = addItem.id == 1 ? 2 : 4;
                            HDApplication.getInstance().getDatabaseHelper();
                            playlists.add(new HDPlaylistModel(addItem.id, 0, "", addItem.title, playlistType));
                        }

                        HDApplication.getInstance().getDatabaseHelper();
                        PlaylistDetailManager.insertTracksIntoPlaylists(trackItems, playlists, new ResultCallback() {
                            @Override
                            public void onResult(Error error, ArrayList<Object> playlistDetailItems) {
                                if (error == null) {
                                    ArrayList<HDPlaylistDetailItem> trackDetails = SongImportSheet.this.playlistItems.get(track.getTrackId());

                                    if (trackDetails == null) {
                                        trackDetails = new ArrayList<>();
                                    }

                                    for (Object addedItem : playlistDetailItems) {
                                        trackDetails.add((HDPlaylistDetailItem)addedItem);
                                    }
                                    SongImportSheet.this.playlistItems.put(track.getTrackId(), trackDetails);

                                    // This path takes its messages from string resources, whereas
                                    // the insert-first path uses literal text.
                                    Toast.makeText(getContext(), R.string.song_added, Toast.LENGTH_SHORT).show();
                                    dismiss();
                                    if (SongImportSheet.this.listener != null) {
                                        SongImportSheet.this.listener.onItemSelected(0, track);
                                    }
                                }
                            }
                        });
                    }
                    else {
                        Toast.makeText(getContext(), R.string.please_choose_playlist, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    /**
     * Ignores a missing or empty "PlaylistName"; otherwise it inserts one playlist of type 4 and
     * appends the returned models to both the adapter's rows and its selection, so a new playlist
     * shows up already checked.
     */
    private BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String playlistName = intent.getStringExtra("PlaylistName");
            if (playlistName != null && playlistName.length() > 0) {
                ArrayList<HDPlaylistModel> newPlaylist = new ArrayList<>();
                HDApplication.getInstance().getDatabaseHelper();
                // The id 0 given here is not what gets listed; the rows below are built from the
                // models the insert callback returns.
                newPlaylist.add(new HDPlaylistModel(0, 0, "", playlistName, 4));

                HDApplication.getInstance().getDatabaseHelper();
                PlaylistManager.insertPlaylists(newPlaylist, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> items) {
                        if (error == null) {
                            ArrayList<PlaylistItem> itemModels = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                HDPlaylistModel playlistModel = (HDPlaylistModel)items.get(i);
                                itemModels.add(new PlaylistItem(
                                        playlistModel.getDescription(),
                                        playlistModel.getId()
                                ));
                            }
                            adapter.items.addAll(itemModels);
                            adapter.selectedItems.addAll(itemModels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };
}
