package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Turns the loaded rows into tracks and hands over to the playlist index update.
 */
public final class PlaylistQueryTask implements ResultCallback {
    final PlaylistDetailManager owner;
    final ResultCallback callback;
    final long playlistId;

    /**
     * callbackRef must hold a ResultCallback. It is read here and held strongly, so the callback
     * cannot be collected before the result arrives.
     */
    public PlaylistQueryTask(PlaylistDetailManager owner, WeakReference callbackRef, long playlistId) {
        this.owner = owner;
        this.callback = (ResultCallback) callbackRef.get();
        this.playlistId = playlistId;
    }

    @Override
    public final void onResult(Error error, ArrayList<Object> objects) {
        final ResultCallback callback = this.callback;
        if (error == null) {
            ArrayList<HDTrackModel> tracks = new ArrayList<>();
            // Every object must be an HDTrackModel, or the cast throws ClassCastException.
            for (int index = 0; index < objects.size(); index++) {
                tracks.add((HDTrackModel) objects.get(index));
            }
            ResultCallback updateListener = new ResultCallback() {
                @Override
                public final void onResult(Error error, ArrayList<Object> objects) {
                    if (error == null) {
                        callback.onResult(null, objects);
                    } else {
                        callback.onResult(error, null);
                    }
                }
            };
            PlaylistDetailManager.updateTracksIndexInPlaylist(tracks, playlistId, updateListener);
        } else {
            // A load error goes straight to the caller's callback with no result list.
            callback.onResult(error, null);
        }
    }
}
