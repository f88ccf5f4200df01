package com.milelia.musicplayer.streamplayer.database.playlist;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds tracks, playlists and playlist details rebuilt from a sync JSON object; the three key
 * names must match those used when the object is written.
 */
public final class JsonSyncStore {
    private static JsonSyncStore instance = null;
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

    /**
     * Clears all three lists first, so a failed load keeps only what was parsed before the error.
     * A missing top-level array ends the load with an error, while a bad entry is just skipped.
     */
    public final void loadFromJson(JSONObject json, ResultCallback callback) {
        playlists.clear();
        playlistDetails.clear();
        tracks.clear();

        try {
            JSONArray jsTracks = json.getJSONArray(tracksKey);
            for (int i = 0; i < jsTracks.length(); i++) {
                HDTrackModel track = parseTrack(jsTracks.getJSONObject(i));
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
            callback.onResult(null, null);
        } catch (JSONException e) {
            callback.onResult(new Error(e.getMessage()), null);
            e.printStackTrace();
        }
    }

    /**
     * Every field is required; a missing or mistyped one makes this return null, and the entry is
     * dropped.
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
            // createAt holds epoch milliseconds, the same value Date.getTime gives on export.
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
            // pOption may be absent in the JSON and then defaults to 4.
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
}
