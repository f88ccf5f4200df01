package com.milelia.musicplayer.streamplayer.cache;

import java.net.URLEncoder;

import okhttp3.Request;

/**
 * A page of the video site: the first page, the given base URL followed by the encoded key, or
 * the continuation page at url when one is given.
 */
abstract class PageRequest implements CachingHttpClient.RequestProvider {
    private final String firstPageUrl;
    private final String key;
    private final String url;

    PageRequest(String firstPageUrl, String key, String url) {
        this.firstPageUrl = firstPageUrl;
        this.key = key;
        this.url = url;
    }

    @Override
    public final void provideRequest(RequestCallback requestCallback) {
        Exception error = null;
        Request request = null;
        try {
            if (this.url == null) {
                request = new Request.Builder().url(this.firstPageUrl + URLEncoder.encode(this.key, "UTF-8")).build();
            } else {
                request = new Request.Builder().url(this.url).build();
            }
        } catch (Exception e) {
            error = e;
        }
        requestCallback.onRequestReady(error, request);
    }
}
