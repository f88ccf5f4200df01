package com.milelia.musicplayer.streamplayer.inhouse;

import android.content.Context;

import com.milelia.musicplayer.streamplayer.inhouse.storage.LocalConfigStore;

import okhttp3.OkHttpClient;

public final class RemoteConfigLoader {

    OkHttpClient httpClient;

    public LocalConfigStore store;

    private Context context;
    static String parserUrl = "https://config-server.example/config00/public/data4android/parser.js";
    String parserScript;
    private static String plistV2Url = "http://plist-server.example/plistV2";
    private static String plistV3Url = "http://plist-server.example/plistV3";
    static String plistV4Url = "http://plist-server.example/plistV4";

    public RemoteConfigLoader(Context context) {
        this.httpClient = new OkHttpClient.Builder().build();
        this.context = context;
        this.store = new LocalConfigStore(this.context);
    }
}
