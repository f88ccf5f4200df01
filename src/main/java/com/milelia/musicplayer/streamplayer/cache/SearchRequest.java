package com.milelia.musicplayer.streamplayer.cache;

import java.net.URLEncoder;

import okhttp3.Request;

/**
 * Track search: the results page for a query, or a continuation page. YouTubeSearchRequest is the
 * playlist variant.
 */
public final class SearchRequest implements CachingHttpClient.RequestProvider {
    private String query = null;
    private String url = null;

    public SearchRequest(String query, String url) {
        this.query = query;
        this.url = url;
    }

    @Override
    public final void provideRequest(RequestCallback requestCallback) {
        Exception error = null;
        Request request = null;
        try {
            if (this.url == null) {
                request = new Request.Builder().url("https://www.youtube.com/results?search_query=" + URLEncoder.encode(this.query, "UTF-8")).build();
            } else {
                request = new Request.Builder().url(this.url).build();
            }
        } catch (Exception e) {
            error = e;
        }
        requestCallback.onRequestReady(error, request);
    }
}
