package com.milelia.musicplayer.streamplayer.inhouse;

import android.os.AsyncTask;

import com.milelia.musicplayer.streamplayer.inhouse.callback.LoadCallback;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public final class RemoteConfigLoader$2 extends AsyncTask<String, Void, String> {

    final RemoteConfigLoader loader;
    final LoadCallback callback;

    public RemoteConfigLoader$2(RemoteConfigLoader loader, LoadCallback callback) {
        super();
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String[] params) {
        return this.downloadParser();
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && result.length() > 0 && (result.contains("function parseYoutubeJSParser(input)") || !result.contains("Error 404"))) {
            loader.parserScript = result;
            callback.onComplete(null);
        } else {
            loader.parserScript = "";
            callback.onComplete(new Error("Error get online parser"));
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
