/*
 * Restores the backup lists into the database while keeping their ids, except that each playlist
 * other than the library playlist has its id raised by one. The detail items' playlist ids are
 * then raised to match. The manager's playlist and detail lists are changed in place before they
 * are inserted, so whatever else holds those lists sees the shifted ids. Tracks are inserted with
 * their backup ids unchanged.
 */
package com.milelia.musicplayer.streamplayer.backup;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;

import java.util.ArrayList;

/**
 * Inserts the backup data, shifting playlist ids past the library playlist
 */
public final class OffsetCallback implements ResultCallback {

    final BackupManager manager;
    final  BackupCallback callback;
    /**
     * Constructor
     * @param manager manager
     * @param callback notified when the insert finishes
     */
    public OffsetCallback(BackupManager manager , BackupCallback callback) {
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
        // The steps run strictly in order: tracks, then playlists, then details. Each starts from
        // the previous step's callback. An error in any step ends the chain and goes to callback.
        if (err == null) {
            HDApplication.getInstance().getDatabaseHelper();
            // The backup tracks are inserted as they are; their ids are not reset or shifted.
            TrackDao.insertTracks(manager.tracks, new ResultCallback() {

                        @Override
                        public void onResult(Error err, ArrayList<Object> result) {

                            if (err == null) {

                                // Set when any backup playlist's description matches the library
                                // name, compared case-insensitively; the detail shift below
                                // depends on it.
                                boolean hasMyLibrary = false;
                                for (int t = 0; t < manager.playlists.size(); t ++) {
                                    if (manager.playlists.get(t).getDescription()
                                            .equalsIgnoreCase(HDApplication.getInstance().getString(R.string.my_library))) {
                                        hasMyLibrary = true;
                                    } else {
                                        // For example, a backup playlist with id 3 is inserted
                                        // with id 4, while the library playlist keeps its own id.
                                        manager.playlists.get(t).setId(manager.playlists.get(t).getId() + 1);
                                    }
                                }
                                HDApplication.getInstance().getDatabaseHelper();
                                final boolean finalHasMyLibrary = hasMyLibrary;
                                PlaylistManager.insertPlaylists(manager.playlists, new ResultCallback() {
                                        @Override
                                        public void onResult(Error err, ArrayList<Object> result) {

                                            if (err == null) {
                                                // offset playlist Detail
                                                for (int p = 0; p < manager.playlistDetailItems.size(); p ++) {

                                                    // Playlist ids above 1 are always raised by one, so
                                                    // 2 becomes 3. Ids of 1 or below are raised only
                                                    // when the backup has no library playlist: then 1
                                                    // becomes 2, and with a library playlist 1 stays 1.
                                                    if (manager.playlistDetailItems.get(p).playlistId > 1) {
                                                        manager.playlistDetailItems.get(p).playlistId = manager.playlistDetailItems.get(p).playlistId + 1;
                                                    } else if (!finalHasMyLibrary) {

                                                        manager.playlistDetailItems.get(p).playlistId = manager.playlistDetailItems.get(p).playlistId + 1;
                                                    }
                                                }
                                                PlaylistDetailManager detailManager = PlaylistDetailManager.getInstance();
                                                detailManager.insertDetailItems(manager.playlistDetailItems, new ResultCallback() {
                                                    @Override
                                                    public void onResult(Error err, ArrayList<Object> result) {
                                                        // The detail insert's outcome is forwarded, always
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
