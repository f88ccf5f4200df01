package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialises the loaded tracks, then all playlists and playlist details, into one JSON object.
 */
public final class JsonSyncStore$1 implements ResultCallback {
    final JSONArray tracksArray;
    final JSONArray playlistsArray;
    final JSONArray playlistDetailsArray;
    final JsonSyncStore store;
    final WeakReference callbackRef;

    /**
     * The final callback arrives in a WeakReference; the three arrays are filled in place and
     * combined at the end.
     */
    public JsonSyncStore$1(
            JsonSyncStore store,
            WeakReference val$callback,
            JSONArray val$tracksArray,
            JSONArray val$playlistsArray,
            JSONArray val$playlistDetailsArray) {
        this.store = store;
        this.callbackRef = val$callback;
        this.tracksArray = val$tracksArray;
        this.playlistsArray = val$playlistsArray;
        this.playlistDetailsArray = val$playlistDetailsArray;
    }

    @Override
    public final void onResult(Error error, ArrayList<Object> result) {
        // Read once here and shared by both nested callbacks below.
        final ResultCallback callback = (ResultCallback) callbackRef.get();
        if (error != null) {
            callback.onResult(error, null);
        } else {
            // Each HDTrackModel becomes one entry under the keys parseTrack reads back.
            for (int i = 0; i < result.size(); i++) {
                HDTrackModel track = (HDTrackModel) result.get(i);
                long id = track.getId();
                String trackId = track.getTrackId();
                long duration = track.duration;
                // Stored as epoch milliseconds so parseTrack can rebuild the Date.
                long createAt = track.createdAt.getTime();
                String title = track.getTitle();
                String artist = track.getArtist();
                String artwork = track.getArtwork();
                String streamingUrl = track.getStreamingUrl();
                long playHit = track.playHit;
                long trackIndex = track.trackIndex;

                JSONObject json = new JSONObject();
                try {
                    json.put("id", id);
                    json.put("trackId", trackId);
                    json.put("duration", duration);
                    json.put("createAt", createAt);
                    json.put("title", title);
                    json.put("artist", artist);
                    json.put("artwork", artwork);
                    json.put("streamingUrl", streamingUrl);
                    json.put("playHit", playHit);
                    json.put("tIndex", trackIndex);
                    tracksArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Playlists load only after the tracks are written, and details only after the
            // playlists, so the object is built once all three arrays are filled.
            PlaylistManager.getInstance().loadAll(new ResultCallback() {
                @Override
                public void onResult(Error error, ArrayList<Object> result) {
                    // An error at any stage goes straight to the callback and stops the chain.
                    if (error != null) {
                        callback.onResult(error, null);
                    } else {
                        for (int i = 0; i < result.size(); i++) {
                            HDPlaylistModel playlist = (HDPlaylistModel) result.get(i);
                            long id = playlist.getId();
                            // JSON names differ from the model: parentId goes to pIndex, type to
                            // pOption, name to pOnlinePlaylistId, description to pTitle.
                            long index = playlist.parentId;
                            long option = playlist.type;
                            String onlineId = playlist.getName();
                            String title = playlist.getDescription();

                            JSONObject json = new JSONObject();
                            try {
                                json.put("id", id);
                                json.put("pIndex", index);
                                json.put("pOnlinePlaylistId", onlineId);
                                json.put("pTitle", title);
                                json.put("pOption", option);
                                playlistsArray.put(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        PlaylistDetailManager.getInstance().loadAll(new ResultCallback() {
                            @Override
                            public void onResult(Error error, ArrayList<Object> result) {
                                if (error != null) {
                                    callback.onResult(error, null);
                                } else {
                                    for (int i = 0; i < result.size(); i++) {
                                        HDPlaylistDetailItem detailItem = (HDPlaylistDetailItem) result.get(i);
                                        long id = detailItem.getId();
                                        long trackId = detailItem.playlistId;
                                        long playlistId = detailItem.trackId;
                                        long index = detailItem.sortIndex;

                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("pdId", id);
                                            json.put("pdTrackId", trackId);
                                            json.put("pdPlaylistId", playlistId);
                                            json.put("pdIndex", index);
                                            playlistDetailsArray.put(json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Only the innermost callback assembles the object and returns
                                    // it as the single element of the result list.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put(JsonSyncStore.tracksKey, tracksArray);
                                        jsonObject.put(JsonSyncStore.playlistsKey, playlistsArray);
                                        jsonObject.put(JsonSyncStore.playlistDetailsKey, playlistDetailsArray);
                                        ArrayList<Object> jsonArrList = new ArrayList<>();
                                        jsonArrList.add(jsonObject);
                                        callback.onResult(null, jsonArrList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
