package com.milelia.musicplayer.streamplayer.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milelia.musicplayer.streamplayer.common.HDApplication;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Finds the playable stream URL of a video: it fetches the watch page and runs the downloaded
 * parser script (RemoteConfigLoader.parserScript, which defines parseYoutubeJSParser(input)) on it
 * in a WebView, with input {"html", "quality", "videoId"}. The script returns the URL as a string.
 * Only the answer for the video asked for last (videoId) is handed on.
 */
public final class WebParser {
    public String videoId;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WebView webView;

    public interface UrlCallback {
        /**
         * Called on the main thread with the stream URL, or null when none was found.
         */
        void onResult(String url);
    }

    public WebParser(Context context) {
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadPage(String url, PageHandler handler) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(handler);
    }

    /**
     * Takes the fetched watch page of one video through the parser script to its callback.
     */
    public static final class PageHandler implements Callback {
        final WebParser parser;
        final UrlCallback callback;
        final String quality;
        final String videoId;

        public PageHandler(WebParser parser, UrlCallback callback, String quality, String videoId) {
            this.parser = parser;
            this.callback = callback;
            this.quality = quality;
            this.videoId = videoId;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            finish(null);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                response.close();
                finish(null);
                return;
            }
            final String html = response.body().string();
            parser.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    parse(html);
                }
            });
        }

        private void parse(String html) {
            String script = HDApplication.getInstance().getInHouseManager().parserScript;
            if (script == null || script.isEmpty()) {
                finish(null);
                return;
            }
            HashMap<String, String> input = new HashMap<>();
            input.put("html", html);
            input.put("quality", quality);
            input.put("videoId", videoId);
            parser.webView.evaluateJavascript(script + "; parseYoutubeJSParser(" + new JSONObject(input).toString() + ");",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String url = null;
                            try {
                                JsonElement result = JsonParser.parseString(value);
                                if (result.isJsonPrimitive()) {
                                    url = result.getAsString();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish(url == null || url.isEmpty() ? null : url);
                        }
                    });
        }

        /**
         * Hands the URL to the callback on the main thread, unless another video was asked for
         * meanwhile.
         */
        private void finish(final String url) {
            parser.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoId != null && videoId.equals(parser.videoId)) {
                        callback.onResult(url);
                    }
                }
            });
        }
    }
}
