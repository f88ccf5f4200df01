/*
 * Downloads two remote text resources on background threads and hands the results to callers
 * through LoadCallback. ProStatusTask fetches a plist document as JSON, parses its App object into
 * AppInfo with Gson and saves it in the loader's LocalConfigStore. DataLoadTask fetches a parser
 * script and keeps it in parserScript. Both tasks use the loader's single OkHttpClient, make the
 * blocking call in doInBackground, and report success or an Error on the main thread in
 * onPostExecute. Each task needs a loader whose constructor has run, because the client and the
 * store come from it.
 */
package com.milelia.musicplayer.streamplayer.inhouse;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.milelia.musicplayer.streamplayer.inhouse.callbacks.LoadCallback;
import com.milelia.musicplayer.streamplayer.inhouse.model.AppInfo;
import com.milelia.musicplayer.streamplayer.inhouse.storage.LocalConfigStore;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigLoader {

    /**
     * Shared by both tasks, which call it synchronously from their background threads.
     */
    OkHttpClient httpClient;

    public LocalConfigStore store;

    private Context context;
    static String parserUrl = "https://config-server.example/config00/public/data4android/parser.js";
    /**
     * Set by DataLoadTask: the downloaded script on success, an empty string on failure, and null
     * until a task finishes.
     */
    public String parserScript;
    private static String plistV2Url = "http://plist-server.example/plistV2";
    private static String plistV3Url = "http://plist-server.example/plistV3";
    static String plistV4Url = "http://plist-server.example/plistV4";

    public RemoteConfigLoader(Context context) {
        this.httpClient = new OkHttpClient.Builder().build();
        this.context = context;
        this.store = new LocalConfigStore(this.context);
    }

    public static final class ProStatusTask extends AsyncTask<Void, Void, String> {

        final RemoteConfigLoader loader;
        final LoadCallback callback;

        public ProStatusTask(RemoteConfigLoader loader, LoadCallback callback) {
            super();
            this.loader = loader;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return this.downloadPlist();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty body reports an Error. A body that fails JSON parsing is only
            // logged, still ends in onLoaded(null), and leaves the stored AppInfo unchanged.
            if (result != null && result.length() > 0) {
                try {
                    // Expects a top-level plist object that holds an App object; a missing key
                    // throws JSONException and skips the store update.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("plist");
                    AppInfo info = new Gson().fromJson(jsonObject.getJSONObject("App").toString(), AppInfo.class);
                    loader.store.setAppInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onLoaded(null);
            } else {
                callback.onLoaded(new Error("Error get online plist"));
            }
        }

        /**
         * Returns the response body, or null if building the request, making the call or reading
         * the body throws. OkHttp does not throw on HTTP error statuses, so an error page comes
         * back as a non-empty string.
         */
        private String downloadPlist() {
            String response = null;
            try {
                Request request = new Request.Builder()
                        .url(HttpUrl.parse(RemoteConfigLoader.plistV4Url))
                        .build();
                Response response1 = loader.httpClient.newCall(request).execute();
                response = response1.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    public static final class DataLoadTask extends AsyncTask<Void, Void, String> {

        final RemoteConfigLoader loader;
        final LoadCallback callback;

        public DataLoadTask(RemoteConfigLoader loader, LoadCallback callback) {
            super();
            this.loader = loader;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return this.downloadParser();
        }

        @Override
        protected void onPostExecute(String result) {
            // Accepted when non-empty and the body either contains the expected parser function or
            // lacks the text Error 404. For example, a page with both is still accepted, while a
            // 404 page without the function is rejected.
            if (result != null && result.length() > 0 && (result.contains("function parseYoutubeJSParser(input)") || !result.contains("Error 404"))) {
                loader.parserScript = result;
                callback.onLoaded(null);
            } else {
                // Set to empty on failure, so a failed load does not leave an earlier script in
                // place.
                loader.parserScript = "";
                callback.onLoaded(new Error("Error get online parser"));
            }
        }

        private String downloadParser() {
            String response = null;
            try {
                Request request = new Request.Builder()
                        .url(HttpUrl.parse(RemoteConfigLoader.parserUrl))
                        .build();
                Response response1 = loader.httpClient.newCall(request).execute();
                response = response1.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
