/*
 * Turns a fetched playlist page into a PlaylistPage of unique tracks. deliver reads the body on
 * the calling thread, then posts to the main thread, where the WebView runs the script and the
 * callback fills the page. The response field is shared state: it holds the newest delivered
 * response, and finish uses it to tell whether a result is stale. Every outcome, failure included,
 * reaches resultCallback through finish on the main thread.
 */
package com.milelia.musicplayer.streamplayer.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.utilities.AssetReader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a fetched playlist page the way SearchResultParser parses a search page: the bundled
 * searchParser.js runs se_par_playlist on the HTML in a WebView and hands back
 * {"title", "results": [{"id", "title", "user", "duration", "image"}], "next_page_url"} as a JSON
 * string. The page is delivered on the main thread; a response superseded by a newer one is
 * reported as "Canceled".
 */
public final class PlaylistParser implements CachingHttpClient.ResponseCallback {
    Context context;
    /**
     * The newest response given to deliver; finish compares its own response against it to mark
     * results of older deliveries as stale.
     */
    Response response;
    String script;
    WebView webView;

    public static final class PlaylistPage {
        public String title;
        public ArrayList<HDTrackModel> tracks = new ArrayList<>();
        public String nextPageUrl;
    }

    public PlaylistParser(Context context) {
        this.context = context;
        // Created here, on the main thread, like SearchResultParser's.
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Read once here and put in front of every evaluation, so that se_par_playlist is defined
        // in the same run that calls it.
        this.script = AssetReader.readAssetText(context, "searchParser.js");
    }

    @Override
    public final void deliver(final Response response, final ResultCallback resultCallback) {
        this.response = response;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String html;
        try {
            // The body is read off the main thread; a read failure still goes to the callback on
            // the main thread, with a null page.
            html = response.body().string();
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(response, e, null, resultCallback);
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> input = new HashMap<>();
                input.put("html", html);
                // Building the argument with JSONObject escapes the quotes and newlines in the
                // HTML, so the page becomes a valid literal inside the script call.
                webView.evaluateJavascript(script + "; se_par_playlist(" + new JSONObject(input).toString() + ");",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                PlaylistPage page = new PlaylistPage();
                                try {
                                    // evaluateJavascript returns the script's result JSON-encoded,
                                    // and the script returns a JSON string, so Gson unwraps one
                                    // layer before JSONObject parses the inner text. Any failure
                                    // here lands in the catch below.
                                    JSONObject object = new JSONObject(JsonParser.parseString(value).getAsString());
                                    page.title = object.has("title") ? object.getString("title") : null;
                                    page.nextPageUrl = object.has("next_page_url") ? object.getString("next_page_url") : null;
                                    // title and next_page_url are optional and fall back to null,
                                    // but a missing results array or item field throws, and the
                                    // whole page fails.
                                    JSONArray results = object.getJSONArray("results");
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject item = results.getJSONObject(i);
                                        HDTrackModel track = new HDTrackModel(item.getString("id"), item.getLong("duration"),
                                                item.getString("title"), item.getString("user"), item.getString("image"), null);
                                        // Skips a track equal, by HDTrackModel's equals, to one
                                        // already added, so the first occurrence keeps its place.
                                        if (!page.tracks.contains(track)) {
                                            page.tracks.add(track);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Tracks parsed before the failure are dropped, because the
                                    // page is passed as null.
                                    finish(response, e, null, resultCallback);
                                    return;
                                }
                                finish(response, null, page, resultCallback);
                            }
                        });
            }
        });
    }

    private void finish(Response response, Exception error, PlaylistPage page, ResultCallback resultCallback) {
        // Suppose deliver(A) is called, then deliver(B) before A's script returns. this.response
        // is then B, so A's result reports "Canceled" in place of its own error, though its page
        // is still passed.
        resultCallback.onResult(this.response != response ? new Exception("Canceled") : error, page);
    }
}
