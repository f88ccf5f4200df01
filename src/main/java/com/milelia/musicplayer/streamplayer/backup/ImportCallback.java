/*
 * Imports backup data as new rows next to the existing data. Playlists other than the library
 * playlist, and tracks not yet in the database, are inserted with id 0. The backup's detail items
 * are then rewritten to point at the ids those inserts return. The work is a chain of callbacks:
 * insert playlists, check which backup tracks already exist, insert the missing tracks, then
 * insert the detail items. Each step starts from the previous step's callback, and an error stops
 * the chain and goes to callback with an empty result.
 */
package com.milelia.musicplayer.streamplayer.backup;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Imports the backup data as new entries, remapping their ids
 */
public final class ImportCallback implements ResultCallback {

    final BackupManager manager;
    final  BackupCallback callback;
    /**
     * Constructor
     * @param manager manager
     * @param callback notified when the import finishes
     */
    public ImportCallback(BackupManager manager , BackupCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
    /**
     * Call back
     * @param err null if success
     * @param result result of the previous step
     */
    @Override
    public void onResult(Error err, ArrayList<Object> result) {
        // A non-null error from the step before skips the whole import and is passed straight on.
        if (err == null) {

                // insert playlists to db
                // check my library
                final ArrayList<HDPlaylistModel> allPlaylists = new ArrayList<HDPlaylistModel>();
                // Position in manager.playlists of the playlist whose description matches the
                // library name, or -1 if there is none. If several match, the last one wins. It is
                // used later to convert backup positions into positions in the inserted list.
                long myLibraryIndex = -1;

                for (int j = 0; j < manager.playlists.size(); j++) {
                    HDPlaylistModel addPlaylist = new HDPlaylistModel(manager.playlists.get(j));
                    // The library playlist is recognised only by its description, compared
                    // case-insensitively with the localized my_library string, and is left out of
                    // the insert.
                    if (addPlaylist.getDescription().equalsIgnoreCase(
                            HDApplication.getInstance().getString(R.string.my_library))) {
                        myLibraryIndex = j;
                    } else {
                        // The id is reset to 0 before the insert; the ids actually stored are read
                        // from the insert's result below.
                        addPlaylist.setId(0);
                        allPlaylists.add(addPlaylist);
                    }
                }
            final long finalMyLibraryIndex = myLibraryIndex;
                PlaylistManager.getInstance()
                        .insertPlaylists(allPlaylists, new ResultCallback() {
                            @Override
                            public void onResult(Error err, ArrayList<Object> result) {

                                if (err == null) {
                                    // copy the inserted playlists
                                    final ArrayList<HDPlaylistModel> importPlaylists = new ArrayList<HDPlaylistModel>();
                                    // The inserted playlists are kept in the order insertPlaylists
                                    // returns them. The position mapping further down relies on
                                    // that order matching allPlaylists, which is manager.playlists
                                    // without the library entry.
                                    for (int t = 0; t < result.size(); t ++) {
                                        importPlaylists.add(new HDPlaylistModel((HDPlaylistModel)result.get(t)));
                                    }
                                    PlaylistDetailManager playlistDetailManager = PlaylistDetailManager.getInstance();
                                    // The result's first element is a map keyed by track id. A
                                    // track whose key already has entries there counts as present
                                    // and is not inserted again.
                                    playlistDetailManager.checkTracksInPlaylists(manager.tracks, new ResultCallback() {
                                        @Override
                                        public void onResult(Error error, ArrayList<Object> result) {
                                            // On an error or a null result the chain stops here
                                            // and the failure goes to callback.
                                            if (error != null || result == null) {
                                                callback.onResult(error != null ? error : new Error("Error in check"), "");
                                                return;
                                            }
                                            final HashMap<Object, ArrayList<HDPlaylistDetailItem>> detailsByTrackId
                                                    = (HashMap<Object, ArrayList<HDPlaylistDetailItem>>) result.get(0);

                                            //insert tracks that are not in the database yet
                                            final ArrayList<HDTrackModel> allTracks = new ArrayList<HDTrackModel>();
                                            for (int i = 0; i < manager.tracks.size(); i++) {
                                                HDTrackModel addTrack = new HDTrackModel(manager.tracks.get(i));
                                                // Only tracks whose getTrackId has no entry in the
                                                // map are collected for insertion, each with its id
                                                // reset to 0.
                                                if (detailsByTrackId.get(addTrack.getTrackId()) == null) {
                                                    addTrack.setId(0);
                                                    allTracks.add(addTrack);
                                                }

                                            }
                                            TrackDao.getInstance()
                                                    .insertTracks(allTracks, new ResultCallback() {

                                                        @Override
                                                        public void onResult(Error err, ArrayList<Object> result) {

                                                            if (err == null) {
                                                                // add new Track to trackPlaylist
                                                                for (Object track: result) {
                                                                    HDTrackModel trackModel = new HDTrackModel((HDTrackModel) track);
                                                                    ArrayList<HDPlaylistDetailItem> placeholderDetails = new ArrayList<HDPlaylistDetailItem>();
                                                                    placeholderDetails.add(new HDPlaylistDetailItem(0, trackModel.getId(), 0, 0));
                                                                    detailsByTrackId.put(trackModel.getTrackId(), placeholderDetails);
                                                                }
                                                                // offset playlist Detail
                                                                for (int p = 0; p < manager.playlistDetailItems.size(); p ++) {
                                                                    HDPlaylistDetailItem origin =  manager.playlistDetailItems.get(p);
                                                                    // origin and this element are the same object. Its
                                                                    // old playlistId and trackId are read in the two
                                                                    // searches before the writes below overwrite them.
                                                                    manager.playlistDetailItems.get(p).setId(0);
                                                                    int playlistPos = -1;
                                                                    // The detail's playlist is found by its old id among
                                                                    // the backup playlists; if none matches, the detail
                                                                    // keeps its original playlist id.
                                                                    for (int j = 0; j < manager.playlists.size(); j++) {
                                                                        if (manager.playlists.get(j).getId() == origin.playlistId) {
                                                                            playlistPos = j;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (playlistPos != -1) {
                                                                        // Details of the library playlist, or of a playlist
                                                                        // not found in the backup, keep their original
                                                                        // playlist id.
                                                                        if (!manager.playlists.get(playlistPos).getDescription().
                                                                                equalsIgnoreCase(HDApplication.getInstance().
                                                                                        getString(R.string.my_library))) {
                                                                            // Positions after the skipped library entry shift
                                                                            // down by one. For example, with backup playlists A,
                                                                            // Library, B, finalMyLibraryIndex is 1 and
                                                                            // importPlaylists holds A then B. A detail of B
                                                                            // finds position 2, which becomes 1 and gives B's
                                                                            // new id, while A's position 0 is unchanged.
                                                                            if (playlistPos > finalMyLibraryIndex && finalMyLibraryIndex > -1) {
                                                                                playlistPos--;
                                                                            }
                                                                            manager.playlistDetailItems.get(p).playlistId =
                                                                                    importPlaylists.get(playlistPos).getId();
                                                                        }
                                                                    }
                                                                    int trackPos = -1;
                                                                    // The backup track is matched by its old database
                                                                    // id. Its getTrackId key then gives the track row id
                                                                    // stored in the map.
                                                                    for (int j = 0; j < manager.tracks.size(); j++) {
                                                                        // The detail's trackId is the track's old database
                                                                        // id, so it is matched against getId of the backup
                                                                        // tracks.
                                                                        if (manager.tracks.get(j).getId() == origin.trackId) {
                                                                            trackPos = j;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (trackPos != -1) {
                                                                        // This relies on every backup track having an entry
                                                                        // in detailsByTrackId, either from the existence
                                                                        // check or from a placeholder added above.
                                                                        manager.playlistDetailItems.get(p).trackId = detailsByTrackId.get(manager.tracks.get(trackPos).getTrackId()).get(0).trackId;
                                                                    }
                                                                }

                                                                PlaylistDetailManager detailManager = PlaylistDetailManager.getInstance();
                                                                // The whole list is inserted, including details
                                                                // whose playlist or track could not be matched and
                                                                // so keep their old ids.
                                                                detailManager.insertDetailItems(manager.playlistDetailItems, new ResultCallback() {
                                                                    @Override
                                                                    public void onResult(Error err, ArrayList<Object> result) {
                                                                        // The outcome of the last step is forwarded, always
                                                                        // with an empty result string.
                                                                        if (err != null) {
                                                                            callback.onResult(err, "");
                                                                        } else {
                                                                            callback.onResult(null, "");
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                callback.onResult(err, "");
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    callback.onResult(err, "");
                                }
                            }
                        });
        } else {
            callback.onResult(err, "");
        }

    }
}
