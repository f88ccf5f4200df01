package com.milelia.musicplayer.streamplayer.net;

import com.milelia.musicplayer.streamplayer.cache.CachingHttpClient;

import okhttp3.Request;

/**
 * Provides an OkHttp GET request for the given url.
 */
public final class UrlRequest implements CachingHttpClient.RequestProvider {
    private String url;

    /**
     * Creates a provider for a GET request with the given url.
     * @param url the url
     */
    public UrlRequest(String url) {
        this.url = url;
    }

    @Override
    public void provideRequest(CachingHttpClient.RequestProvider.RequestCallback callback) {
        Request request = null;
        Exception err = null;

        // A builder failure, such as a malformed url, goes to the callback instead of being
        // thrown, so exactly one of err and request is non-null.
        try {
            request = new Request.Builder()
                    .url(this.url)
                    .build();
        } catch (Exception e) {
                err = e;
        }
        callback.onRequestReady(err, request);
    }
}
