/*
 * Adapts a ResultCallback so that a list of artwork strings arrives as one left-menu item. On
 * success it wraps the strings in a single HDLeftMenuItemModel with id 0, the given title and a
 * count equal to the list size. An error is passed on with a null list.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.database.model.HDLeftMenuItemModel;

import java.util.ArrayList;

final class ArtworkMenuCallback implements ResultCallback {
    final TrackDao trackDao;
    final ResultCallback callback;
    final String title;

    ArtworkMenuCallback(TrackDao dao, ResultCallback resultCallback, String artworkTitle) {
        trackDao = dao;
        callback = resultCallback;
        title = artworkTitle;
    }

    @Override
    public final void onResult(Error error, ArrayList<Object> list) {
        if (error != null) {
            callback.onResult(error, null);

        } else {
            ArrayList<Object> artworkMenuItemList = new ArrayList<>();
            ArrayList<String> artworks = new ArrayList<>();

            // The unchecked cast assumes every element is a String; any other element throws
            // ClassCastException in this loop. An empty list yields one item with count 0.
            for (String artwork : (ArrayList<String>) (ArrayList) list) {
                artworks.add(artwork);
            }

            artworkMenuItemList.add(new HDLeftMenuItemModel(0, this.title, list.size(), artworks));
            callback.onResult(null, artworkMenuItemList);
        }
    }
}
