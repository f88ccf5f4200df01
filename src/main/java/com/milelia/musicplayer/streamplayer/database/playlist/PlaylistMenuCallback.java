/*
 * Acts as the listener for a list of playlists and turns it into left-menu items for the callback
 * held in callbackRef. For each playlist it queries the artworks of its tracks, which answer
 * synchronously, and builds an HDLeftMenuItemModel from the playlist id, title, artwork count and
 * artworks; after the loop the callback gets the whole list in one call.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.database.model.HDLeftMenuItemModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the left menu items from the loaded playlists,
 * each with the artworks of its tracks.
 */
public final class PlaylistMenuCallback implements ResultCallback {
    final PlaylistManager manager;
    final WeakReference callbackRef;

    public PlaylistMenuCallback(PlaylistManager manager, WeakReference callbackRef) {
        this.manager = manager;
        this.callbackRef = callbackRef;
    }

    @Override
    public final void onResult(Error error, final ArrayList<Object> objects) {
        // The weak reference is read once, before any query, and the same callback serves the
        // error and success paths below.
        final ResultCallback callback = (ResultCallback)this.callbackRef.get();
        if (error != null) {
            callback.onResult(error, null);
        } else {
            // queryPlaylistArtworks calls back before it returns, so each item is added in playlist
            // order before the final onResult below.
            final ArrayList menuItems = new ArrayList();
            Iterator iterator = objects.iterator();
            while (iterator.hasNext()) {
                final HDPlaylistModel playlist = (HDPlaylistModel) iterator.next();
                // the library playlist (id 1) is sorted by title, the others by index
                PlaylistDetailManager.getInstance().queryPlaylistArtworks(playlist.getId(),
                        (playlist.getId() == 1) ? 2 : 4,
                        new ResultCallback() {
                            @Override
                            public final void onResult(Error error,
                                ArrayList<Object> objects) {
                                // An artwork error is passed on at once and that playlist gets no
                                // item; the loop goes on, so the final call at the end still
                                // follows with the other playlists' items.
                                if (error != null) {
                                    callback.onResult(error, null);
                                } else {
                                    ArrayList<String> artworks = new ArrayList<>();
                                    Iterator iterator = objects
                                            .iterator();
                                    while (iterator
                                            .hasNext()) {
                                        String artwork = (String) iterator
                                                .next();
                                        artworks.add(artwork);

                                    }
                                    // The count is the number of artworks, one per track joined
                                    // into the playlist.
                                    HDLeftMenuItemModel leftMenuItemModel =
                                            new HDLeftMenuItemModel(playlist.getId()
                                            , playlist.getDescription()
                                            , artworks.size()
                                            , artworks);
                                    menuItems.add(leftMenuItemModel);
                                    return;
                                }
                            }
                        });
            } //while
            // An empty playlist list reaches here straight away and yields an empty menu list.
            callback.onResult(null, menuItems);
        }
    }
}
