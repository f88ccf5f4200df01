/*
 * Single entry point that bundles the track DAO and the two playlist managers, passes track
 * loading and inserting through to TrackDao, and reads the record counters kept by
 * DatabaseConnection. The instance and its three collaborators are created together on first use.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.util.ArrayList;

public final class DatabaseFacade {
    private static DatabaseFacade instance = null;
    private TrackDao trackDao;
    public PlaylistDetailManager playlistDetailManager;
    public PlaylistManager playlistManager;

    private DatabaseFacade() {
    }

    public static DatabaseFacade getInstance() {
        if (instance == null) {
            instance = new DatabaseFacade();
            instance.trackDao = TrackDao.getInstance();
            instance.playlistDetailManager = PlaylistDetailManager.getInstance();
            instance.playlistManager = PlaylistManager.getInstance();
        }
        return instance;
    }

    public final void loadTracks(int type, ResultCallback callback) {
        // Type 1 picks the all-music title string and any other value the recently-added one; that
        // title, the DAO and the caller's callback go into an ArtworkMenuCallback, which then
        // receives the artwork query result.
        TrackDao.queryArtworks(type, new ArtworkMenuCallback(this.trackDao, callback, type == 1 ? HDApplication.getInstance().getString
                (R.string.all_my_music) : HDApplication.getInstance().getString(R.string
                .recently_added)));
    }

    public final void insertTracks(ArrayList<HDTrackModel> tracks, ResultCallback callback) {
        TrackDao.insertTracks(tracks, callback);
    }

    /**
     * These counts are the connection's in-memory counters, raised once per successful insert call
     * since startup, and are not read from the tables.
     */
    public static int getTrackCount() {
        return DatabaseConnection.getInstance().trackCount;
    }

    public static int getPlaylistCount() {
        return DatabaseConnection.getInstance().playlistCount;
    }

    public static int getPlaylistDetailCount() {
        return DatabaseConnection.getInstance().playlistDetailCount;
    }
}
