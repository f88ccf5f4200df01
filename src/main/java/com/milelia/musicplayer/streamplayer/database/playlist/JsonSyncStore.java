/*
 * Moves the library between the database and a JSON object with three arrays: tracks, playlists
 * and playlist details. loadFromJson parses such an object into the three in-memory lists of the
 * shared instance, skipping entries it cannot read. ExportCallback goes the other way: it receives
 * the track rows, then queries all playlists and then all details in nested callbacks, and builds
 * the combined object only after the last query. Both directions use the same field keys, so an
 * exported object can be read back by loadFromJson.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSyncStore {
    private static JsonSyncStore instance = null;
    /**
     * These three keys name the top-level arrays in both the import and the export.
     */
    public static String tracksKey = "tracks";
    public static String playlistsKey = "playlists";
    public static String playlistDetailsKey = "playlistdetails";
    public ArrayList<HDTrackModel> tracks;
    public ArrayList<HDPlaylistModel> playlists;
    public ArrayList<HDPlaylistDetailItem> playlistDetails;

    private JsonSyncStore() {
        this.playlistDetails = new ArrayList<>();
        this.playlists = new ArrayList<>();
        this.tracks = new ArrayList<>();
    }

    public static JsonSyncStore getInstance() {
        if (instance == null) {
            instance = new JsonSyncStore();
        }
        return instance;
    }

    public final void loadFromJson(JSONObject json, ResultCallback callback) {
        // The lists are cleared before parsing, so earlier data is gone even when the JSON later
        // turns out to be bad.
        playlists.clear();
        playlistDetails.clear();
        tracks.clear();

        try {
            // A missing top-level array throws JSONException, which ends the load with an error
            // and leaves the lists holding whatever was parsed before it.
            JSONArray jsTracks = json.getJSONArray(tracksKey);
            for (int i = 0; i < jsTracks.length(); i++) {
                HDTrackModel track = parseTrack(jsTracks.getJSONObject(i));
                // An entry that lacks a field parses to null and is skipped, so one bad track does
                // not fail the whole load.
                if (track != null) tracks.add(track);
            }

            JSONArray jsPlaylists = json.getJSONArray(playlistsKey);
            for (int i = 0; i < jsPlaylists.length(); i++) {
                HDPlaylistModel playlist = parsePlaylist(jsPlaylists.getJSONObject(i));
                if (playlist != null)
                    playlists.add(playlist);
            }

            JSONArray jsDetails = json.getJSONArray(playlistDetailsKey);
            for (int i = 0; i < jsDetails.length(); i++) {
                HDPlaylistDetailItem detailItem = parsePlaylistDetail(jsDetails.getJSONObject(i));
                if (detailItem != null) {
                    playlistDetails.add(detailItem);
                }
            }
            // The callback carries no data; callers read the results from the public lists.
            callback.onResult(null, null);
        } catch (JSONException e) {
            callback.onResult(new Error(e.getMessage()), null);
            e.printStackTrace();
        }
    }

    /**
     * All ten fields are required, and any missing one yields null; createAt is read as epoch
     * milliseconds and turned into a Date.
     */
    private static HDTrackModel parseTrack(JSONObject json) {
        HDTrackModel track = null;
        try {
            long id = json.getLong("id");
            String trackId = json.getString("trackId");
            long duration = json.getLong("duration");
            long createAtLong = json.getLong("createAt");
            String title = json.getString("title");
            String artist = json.getString("artist");
            String artwork = json.getString("artwork");
            String streamingUrl = json.getString("streamingUrl");
            long playHit = json.getLong("playHit");
            long trackIndex = json.getLong("tIndex");
            Date date = new Date(createAtLong);
            track = new HDTrackModel(id, trackId, duration, date, title, artist, artwork,
                    streamingUrl, playHit, trackIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return track;
    }

    private static HDPlaylistDetailItem parsePlaylistDetail(JSONObject json) {
        HDPlaylistDetailItem detailItem = null;
        try {
            // Each detail entry links a track id to a playlist id at a sort index, all stored as
            // numbers.
            long id = json.getLong("pdId");
            long trackId = json.getLong("pdTrackId");
            long playlistId = json.getLong("pdPlaylistId");
            long index = json.getLong("pdIndex");
            detailItem = new HDPlaylistDetailItem(id, trackId, playlistId, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailItem;
    }

    private static HDPlaylistModel parsePlaylist(JSONObject json) {
        HDPlaylistModel playlist = null;
        try {
            long id = json.getLong("id");
            long index = json.getLong("pIndex");
            String onlineId = json.getString("pOnlinePlaylistId");
            String title = json.getString("pTitle");
            // pOption is optional: an entry without it gets 4, while the other four fields are
            // required.
            long option = 4;
            if (json.has("pOption")) {
                option = json.getLong("pOption");
            }
            playlist = new HDPlaylistModel(id, index, onlineId, title, option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playlist;
    }

    /**
     * Serialises the loaded tracks, then all playlists and playlist details, into one JSON object.
     */
    public static final class ExportCallback implements ResultCallback {
        /**
         * Filled in place by the three stages below and combined into one object at the end.
         */
        final JSONArray tracksArray;
        final JSONArray playlistsArray;
        final JSONArray playlistDetailsArray;
        final JsonSyncStore store;
        final ResultCallback callback;

        /**
         * The final callback arrives in a WeakReference and is held strongly from here on, so it
         * cannot be collected before the export ends; the three arrays are filled in place and
         * combined at the end.
         */
        public ExportCallback(
                JsonSyncStore store,
                WeakReference callbackRef,
                JSONArray tracksArray,
                JSONArray playlistsArray,
                JSONArray playlistDetailsArray) {
            this.store = store;
            this.callback = (ResultCallback) callbackRef.get();
            this.tracksArray = tracksArray;
            this.playlistsArray = playlistsArray;
            this.playlistDetailsArray = playlistDetailsArray;
        }

        /**
         * Called with the track rows; an error at any stage is passed straight to the final
         * callback and ends the chain, so playlists are queried only after the tracks succeed, and
         * details only after the playlists.
         */
        @Override
        public final void onResult(Error error, ArrayList<Object> result) {
            // Shared by both nested callbacks below.
            final ResultCallback callback = this.callback;
            if (error != null) {
                callback.onResult(error, null);
            } else {
                // Each track is written with the same keys that parseTrack reads, with createAt as
                // epoch milliseconds.
                for (int i = 0; i < result.size(); i++) {
                    HDTrackModel track = (HDTrackModel) result.get(i);
                    long id = track.getId();
                    String trackId = track.getTrackId();
                    long duration = track.duration;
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

                PlaylistManager.queryAllPlaylists(new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> result) {
                        if (error != null) {
                            callback.onResult(error, null);
                        } else {
                            for (int i = 0; i < result.size(); i++) {
                                HDPlaylistModel playlist = (HDPlaylistModel) result.get(i);
                                long id = playlist.getId();
                                // The model fields map to keys as follows: parentId to pIndex,
                                // type to pOption, name to pOnlinePlaylistId, description to
                                // pTitle; parsePlaylist reads them back in the same order.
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

                            // The detail query is started only from inside a successful playlist
                            // result.
                            PlaylistDetailManager.queryAllDetails(new ResultCallback() {
                                @Override
                                public void onResult(Error error, ArrayList<Object> result) {
                                    if (error != null) {
                                        callback.onResult(error, null);
                                    } else {
                                        for (int i = 0; i < result.size(); i++) {
                                            HDPlaylistDetailItem detailItem = (HDPlaylistDetailItem) result.get(i);
                                            long id = detailItem.getId();
                                            long trackId = detailItem.trackId;
                                            long playlistId = detailItem.playlistId;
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

                                        // The three filled arrays go under the shared keys, and
                                        // the object is passed as the only element of the result
                                        // list.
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
}
