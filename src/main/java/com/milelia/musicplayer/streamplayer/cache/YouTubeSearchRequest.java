/*
 * Builds the OkHttp request for a YouTube search page, from an encoded query when no URL is given
 * or from a given URL as is, and hands back exactly one of the request or the build error.
 */
package com.milelia.musicplayer.streamplayer.cache;

import java.net.URLEncoder;

import okhttp3.Request;

public final class YouTubeSearchRequest implements CachingHttpClient.RequestProvider {
    private String query = null;
    private String url = null;

    public YouTubeSearchRequest(String query, String url) {
        this.query = query;
        this.url = url;
    }

    @Override
    public final void provideRequest(RequestCallback requestCallback) {
        Exception error = null;
        Request request = null;
        try {
            if (this.url == null) {
                // The query is URL-encoded as UTF-8 and a fixed, already-encoded suffix is added
                // after it.
                request = new Request.Builder().url("https://www.youtube.com/results?search_query=" + URLEncoder.encode(this.query, "UTF-8") + "%2C+playlist").build();
            } else {
                request = new Request.Builder().url(this.url).build();
            }
        } catch (Exception e) {
            error = e;
        }
        requestCallback.onRequestReady(error, request);
    }
}
