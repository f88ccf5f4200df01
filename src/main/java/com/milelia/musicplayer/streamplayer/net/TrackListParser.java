/*
 * Turns an HTTP response whose body is a JSON array of track objects into a TrackListResult and
 * hands it to the callback on the main thread. deliver reads and parses the body on the calling
 * thread, builds one HDTrackModel per element through parseTrack, and then posts the outcome
 * through a Handler on the main looper. The opt helpers replace missing or unreadable fields with
 * empty values, so one bad field does not make a whole track fail.
 */
package com.milelia.musicplayer.streamplayer.net;

import android.os.Handler;
import android.os.Looper;

import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.cache.CachingHttpClient;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON array of tracks from a response.
 */
public final class TrackListParser implements CachingHttpClient.ResponseCallback {

    /**
     * An intermediate pojo encapsulating a parsed result.
     */
    public final class TrackListResult {
        /** list of parsed tracks. */
        public ArrayList<HDTrackModel> tracks;

        /**
         * Create a TrackListResult.
         */
        public TrackListResult() {
            this.tracks = new ArrayList<HDTrackModel>();
        }
    }

    /**
     * Holds the most recent response passed to deliver.
     */
    Response response;

    private static String optString(JSONObject o, String name) {
        // A missing key, a JSON null or a value that cannot be read yields an empty string, never
        // null or the text "null".
        if (o.isNull(name)) return "";
        try { return o.getString(name); }
        catch (JSONException e) { e.printStackTrace(); return ""; }
    }

    private static long optLong(JSONObject o, String name) {
        // A missing key gives 0. A key holding JSON null passes this check, makes getLong throw,
        // and also ends as 0.
        if (!o.has(name)) return 0;
        try { return o.getLong(name); }
        catch (JSONException e) { e.printStackTrace(); return 0; }
    }

    private static JSONObject optJSONObject(JSONObject o, String name) {
        // A missing or non-object user field gives an empty object, so the username lookup then
        // yields an empty string.
        if (!o.has(name)) return new JSONObject();
        try { return o.getJSONObject(name); }
        catch (JSONException e) { e.printStackTrace(); return new JSONObject(); }
    }

    private static HDTrackModel parseTrack(JSONObject track) {
        try {
            String id = optString(track, "id");
            // Integer division turns milliseconds into whole seconds, so 215999 becomes 215.
            long duration = optLong(track, "duration") / 1000;
            String title = optString(track, "title");
            String artist = optString(track, "description");
            // When description is empty, the artist falls back to the nested user object's
            // username.
            if(artist.length() == 0) artist = optString(optJSONObject(track, "user"), "username");
            String artworkUrl = optString(track, "artwork_url");
            String streamUrl = optString(track, "stream_url");

            return new HDTrackModel(id, duration, title, artist, artworkUrl, streamUrl);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @see com.milelia.musicplayer.streamplayer.cache.CachingHttpClient.ResponseCallback#deliver(okhttp3.Response,
     * com.milelia.musicplayer.streamplayer.cache.CachingHttpClient.ResponseCallback.ResultCallback)
     */
    @Override
    public void deliver(Response response, final ResultCallback cb) {
        this.response = response;

        // result.tracks is replaced only after every element has parsed. Any exception leaves the
        // empty list, and the callback receives that list together with the error.
        final TrackListResult result = new TrackListResult();
        Exception err = null;

        try {
            JSONArray tracksJson = new JSONArray(response.body().string());

            ArrayList<HDTrackModel> tracks = new ArrayList<>();
            for (int i = 0; i < tracksJson.length(); ++i) {
                tracks.add(parseTrack(tracksJson.getJSONObject(i)));
            }
            result.tracks = tracks;
        } catch (Exception e) {
            err = e;
            e.printStackTrace();
        }

        final Exception finErr = err;
        // The callback is posted to the main looper, so it runs on the main thread whatever thread
        // deliver was called on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResult(finErr, result);
            }
        });
    }
}
