/*
 * Turns a fetched search page into lists of tracks or playlists by running a bundled JavaScript
 * parser inside an off-screen WebView. deliver reads the response body, then posts to the
 * WebView's main looper. There it evaluates the script followed by one of three entry functions,
 * chosen by searchType, passing the HTML wrapped in a JSON object. The script's value comes back
 * as a JSON-encoded string, which is unwrapped, parsed into a TrackResult or PlaylistResult and
 * handed to the ResultCallback together with an error or null. The response field holds the latest
 * response given to deliver. A callback whose own response no longer matches it reports a
 * "Canceled" exception instead of its real outcome.
 */
package com.milelia.musicplayer.streamplayer.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.utilities.AssetReader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a fetched search page by running the bundled parser script in a WebView.
 */
public final class SearchResultParser implements CachingHttpClient.ResponseCallback {
    /**
     * Used to create the WebView and to post parse-error results to its main looper.
     */
    Context context;
    /**
     * Latest response passed to deliver; each script callback compares its own response against
     * this field to learn whether a newer delivery has superseded it.
     */
    Response response;
    /**
     * Contents of searchParser.js, read once from assets; it is prepended to every evaluation so
     * the entry functions are defined in the same call that uses them.
     */
    String script;
    /**
     * Picks the script entry point: 0 selects se_par, 1 selects se_par_pl, and any other value,
     * including the default -1, selects se_par_trending.
     */
    int searchType = -1;
    /**
     * Created with JavaScript enabled and reused for every delivery; evaluateJavascript is only
     * called from a runnable posted to its context's main looper.
     */
    WebView webView;

    /**
     * Outcome of a playlist page: playlists in script order with later equal items skipped, and
     * the next page URL, or null when the script gives none.
     */
    public final class PlaylistResult {
        public String nextPageUrl;
        public ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
    }

    /**
     * Outcome of an se_par or se_par_trending page; tracks is null when the script's value could
     * not be unwrapped as a string, and partial when an item failed to parse.
     */
    public final class TrackResult {
        public String nextPageUrl;
        public ArrayList<HDTrackModel> tracks = new ArrayList<>();
    }

    /**
     * Builds the WebView and reads the script once, so every later deliver call reuses both.
     */
    public SearchResultParser(Context context, int searchType) {
        this.context = context;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("");
        this.searchType = searchType;
        this.script = AssetReader.readAssetText(context, "searchParser.js");
    }

    @Override
    public final void deliver(final Response response, final ResultCallback resultCallback) {
        // Stored before any asynchronous work, so a second deliver call made before this one's
        // script returns makes this one's results report "Canceled".
        this.response = response;
        try {
            // Any failure while reading the body falls to the outer catch, which posts a
            // "Canceled" error with a null result and stops before any script runs.
            final String html = response.body().string();
            // For example, searchType 1 gives "se_par_pl", while searchType 2 or -1 both give
            // "se_par_trending".
            final String functionName = this.searchType == 0 ? "se_par" : this.searchType == 1 ? "se_par_pl" : "se_par_trending";
            // WebView methods must run on the thread the view belongs to, so the evaluation is
            // posted there instead of running on the caller's thread.
            new Handler(this.webView.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // Passing the HTML through JSONObject escapes quotes and newlines, which makes
                    // the argument a valid JavaScript object literal; a page containing a double
                    // quote arrives in the script unchanged.
                    HashMap<String, String> input = new HashMap<>();
                    input.put("html", html);
                    // The script and the call form one expression sequence, so the entry
                    // function's return value is what onReceiveValue receives.
                    webView.evaluateJavascript(script + "; " + functionName + "(" + new JSONObject(input).toString() + ");",
                            new ValueCallback<String>() {
                                @Override
                                public final void onReceiveValue(String value) {
                                    // The script hands back its result as a JSON-encoded string.
                                    if (functionName.compareTo("se_par") == 0) {
                                        ArrayList<HDTrackModel> tracks = null;
                                        String nextPageUrl = null;
                                        try {
                                            // evaluateJavascript returns the JSON form of the
                                            // script's value, so a returned string arrives wrapped
                                            // in quotes; getAsString removes that layer, turning
                                            // "\"{}\"" into {}. If the value is not a JSON string,
                                            // this fails and the outer catch reports the error
                                            // with tracks still null.
                                            String json = JsonParser.parseString(value).getAsString();
                                            // The list is created only after unwrapping succeeds,
                                            // which is how a caller can tell an unreadable value
                                            // (null list) from a parse failure (a partial list).
                                            tracks = new ArrayList<>();
                                            try {
                                                JSONObject object = new JSONObject(json);
                                                JSONArray results = object.getJSONArray("results");
                                                // next_page_url is optional; when it is absent, the
                                                // result carries null.
                                                nextPageUrl = object.has("next_page_url") ? object.getString("next_page_url") : null;
                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject item = (JSONObject) results.get(i);
                                                    String id = item.getString("id");
                                                    String title = item.getString("title");
                                                    String user = item.getString("user");
                                                    // A missing or mistyped key in any item throws here,
                                                    // which ends the loop; the tracks collected before
                                                    // that item are still reported along with the error.
                                                    long duration = item.getLong("duration");
                                                    String image = item.getString("image");
                                                    HDTrackModel track = new HDTrackModel(id, duration, title, user, image, null);
                                                    // An item equal to one already collected is skipped,
                                                    // so the first occurrence keeps its place.
                                                    if (!tracks.contains(track)) {
                                                        tracks.add(track);
                                                    }
                                                }
                                            } catch (final Exception parseError) {
                                                final TrackResult result = new TrackResult();
                                                result.tracks = tracks;
                                                result.nextPageUrl = nextPageUrl;
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    // The "Canceled" exception takes the place of the
                                                    // real error whenever a newer response has replaced
                                                    // this one.
                                                    resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : parseError, result);
                                                    return;
                                                }
                                                new Handler(context.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : parseError, result);
                                                    }
                                                });
                                                return;
                                            }
                                        } catch (Exception e) {
                                            TrackResult result = new TrackResult();
                                            result.tracks = tracks;
                                            result.nextPageUrl = nextPageUrl;
                                            // An unwrapping failure is reported directly on the
                                            // current thread, with a null list and a null next
                                            // page URL.
                                            resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : e, result);
                                            return;
                                        }
                                        TrackResult result = new TrackResult();
                                        result.tracks = tracks;
                                        result.nextPageUrl = nextPageUrl;
                                        // A successful result is delivered only when this callback
                                        // runs on the main looper; the error passed is null unless
                                        // a newer response has replaced this one.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : null, result);
                                        }
                                    } else if (functionName.compareTo("se_par_pl") == 0) {
                                        // Parsed the same way as tracks, but the items are read
                                        // into HDPlaylistModel objects.
                                        ArrayList<HDPlaylistModel> playlists = null;
                                        String nextPageUrl = null;
                                        try {
                                            String json = JsonParser.parseString(value).getAsString();
                                            playlists = new ArrayList<>();
                                            try {
                                                JSONObject object = new JSONObject(json);
                                                JSONArray results = object.getJSONArray("results");
                                                nextPageUrl = object.has("next_page_url") ? object.getString("next_page_url") : null;
                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject item = (JSONObject) results.get(i);
                                                    String id = item.getString("id");
                                                    String title = item.getString("title");
                                                    String user = item.getString("user");
                                                    // The playlist image is read from the imagedefault
                                                    // key; a missing key aborts the loop like any other
                                                    // item error.
                                                    String image = item.getString("imagedefault");
                                                    long videoCount = item.getLong("videoCount");
                                                    HDApplication.getInstance().getDatabaseHelper();
                                                    // Only the id and title come from the script; the
                                                    // remaining constructor arguments are the same fixed
                                                    // values for every search playlist.
                                                    HDPlaylistModel playlist = new HDPlaylistModel(0L, 0L, id, title, 4L);
                                                    // The item's fields are spread over the model:
                                                    // videoCount goes to count, the user string to
                                                    // artwork and the image to extra.
                                                    playlist.count = videoCount;
                                                    playlist.artwork = user;
                                                    playlist.extra = image;
                                                    // Duplicates are skipped in the same way as in the
                                                    // track branch, keeping the first occurrence.
                                                    if (!playlists.contains(playlist)) {
                                                        playlists.add(playlist);
                                                    }
                                                }
                                            } catch (final Exception parseError) {
                                                // As in the track branch, playlists parsed before
                                                // the failing item are kept and returned together
                                                // with the error.
                                                final PlaylistResult result = new PlaylistResult();
                                                result.playlists = playlists;
                                                result.nextPageUrl = nextPageUrl;
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : parseError, result);
                                                    return;
                                                }
                                                new Handler(context.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : parseError, result);
                                                    }
                                                });
                                                return;
                                            }
                                        } catch (Exception e) {
                                            PlaylistResult result = new PlaylistResult();
                                            result.playlists = playlists;
                                            result.nextPageUrl = nextPageUrl;
                                            resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : e, result);
                                            return;
                                        }
                                        PlaylistResult result = new PlaylistResult();
                                        result.playlists = playlists;
                                        result.nextPageUrl = nextPageUrl;
                                        // Success is reported from the main looper only, with a
                                        // null error unless the response has been superseded.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : null, result);
                                        }
                                    } else if (functionName.compareTo("se_par_trending") == 0) {
                                        // Trending results use the same item keys and model as
                                        // se_par, so this branch repeats that track parsing
                                        // unchanged.
                                        ArrayList<HDTrackModel> tracks = null;
                                        String nextPageUrl = null;
                                        try {
                                            String json = JsonParser.parseString(value).getAsString();
                                            tracks = new ArrayList<>();
                                            try {
                                                JSONObject object = new JSONObject(json);
                                                JSONArray results = object.getJSONArray("results");
                                                nextPageUrl = object.has("next_page_url") ? object.getString("next_page_url") : null;
                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject item = (JSONObject) results.get(i);
                                                    String id = item.getString("id");
                                                    String title = item.getString("title");
                                                    String user = item.getString("user");
                                                    long duration = item.getLong("duration");
                                                    String image = item.getString("image");
                                                    HDTrackModel track = new HDTrackModel(id, duration, title, user, image, null);
                                                    if (!tracks.contains(track)) {
                                                        tracks.add(track);
                                                    }
                                                }
                                            } catch (final Exception parseError) {
                                                // The partial trending list goes back with the parse
                                                // error, posted to the main looper if this code is
                                                // not already running on it.
                                                final TrackResult result = new TrackResult();
                                                result.tracks = tracks;
                                                result.nextPageUrl = nextPageUrl;
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : parseError, result);
                                                    return;
                                                }
                                                new Handler(context.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : parseError, result);
                                                    }
                                                });
                                                return;
                                            }
                                        } catch (Exception e) {
                                            TrackResult result = new TrackResult();
                                            result.tracks = tracks;
                                            result.nextPageUrl = nextPageUrl;
                                            resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : e, result);
                                            return;
                                        }
                                        TrackResult result = new TrackResult();
                                        result.tracks = tracks;
                                        result.nextPageUrl = nextPageUrl;
                                        // The trending result is delivered on the same
                                        // main-looper-only condition as the other two branches.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            resultCallback.onResult(SearchResultParser.this.response != response ? new Exception("Canceled") : null, result);
                                        }
                                    }
                                }
                            });
                }
            });
        } catch (Exception e) {
            // Reached when reading the body or posting the work fails; the callback is always
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // The error is always reported as "Canceled", whatever actually failed, and
                    // the result is null rather than an empty list.
                    resultCallback.onResult(new Exception("Canceled"), null);
                }
            });
            e.printStackTrace();
        }
    }
}
