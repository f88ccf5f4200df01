package com.milelia.musicplayer.streamplayer.inhouse;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.milelia.musicplayer.streamplayer.inhouse.callback.LoadCallback;
import com.milelia.musicplayer.streamplayer.inhouse.model.AppInfo;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigLoader$1 extends AsyncTask<String, Void, String> {

    final RemoteConfigLoader loader;
    final LoadCallback callback;

    public RemoteConfigLoader$1(RemoteConfigLoader loader, LoadCallback callback) {
        super();
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String[] params) {
        return this.downloadPlist();
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("plist");
                new Gson().fromJson(jsonObject.getJSONObject("App").toString(), AppInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onComplete(null);
        } else {
            callback.onComplete(new Error("Error get online plist"));
        }
    }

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
