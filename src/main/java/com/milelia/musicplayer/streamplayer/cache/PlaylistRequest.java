package com.milelia.musicplayer.streamplayer.cache;

import java.net.URLEncoder;

import okhttp3.Request;

/**
 * The page of an online playlist, or its continuation page.
 */
public final class PlaylistRequest implements CachingHttpClient.RequestProvider {
    private String playlistId = null;
    private String url = null;

    public PlaylistRequest(String playlistId, String url) {
        this.playlistId = playlistId;
        this.url = url;
    }

    @Override
    public final void provideRequest(RequestCallback requestCallback) {
        Exception error = null;
        Request request = null;
        try {
            if (this.url == null) {
                request = new Request.Builder().url("https://www.youtube.com/playlist?list=" + URLEncoder.encode(this.playlistId, "UTF-8")).build();
            } else {
                request = new Request.Builder().url(this.url).build();
            }
        } catch (Exception e) {
            error = e;
        }
        requestCallback.onRequestReady(error, request);
    }
}
