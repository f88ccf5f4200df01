/*
 * Receives the built request for one load and answers it from OkHttp's disk cache when it can,
 * otherwise from the network. It raises the owner's activeRequests count, cancels the owner's
 * previous network call, then runs a cache-only call synchronously on the calling thread. A 200
 * result goes straight to a MainThreadResultCallback, while anything else enqueues the real
 * request with a NetworkCallback that later lowers the count.
 */
package com.milelia.musicplayer.streamplayer.cache;

import java.net.HttpURLConnection;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

final class CacheFirstFetcher implements CachingHttpClient.RequestProvider.RequestCallback {

  final CachingHttpClient owner;
  final float priority;
  final CachingHttpClient.LoadCallback loadCallback;
  final  CachingHttpClient.ResponseCallback responseCallback;
  final CachingHttpClient.ResponseCallback.ResultCallback resultCallback;

  CacheFirstFetcher(CachingHttpClient owner,
                    CachingHttpClient.LoadCallback loadCallback,
                    float priority,
                    CachingHttpClient.ResponseCallback responseCallback,
                    CachingHttpClient.ResponseCallback.ResultCallback resultCallback) {
    this.owner = owner;
    this.loadCallback = loadCallback;
    this.priority = priority;
    this.responseCallback = responseCallback;
    this.resultCallback = resultCallback;
  }

  @Override
  public void onRequestReady(Exception ex, final Request request) {
    if (ex != null) {
      // A request that could not be built never touches activeRequests.
      loadCallback.onLoaded(owner, ex, null);
    } else {
      CachingHttpClient caching = owner;
      MainThreadResultCallback mainResultCallback
          = new MainThreadResultCallback(this);

      caching.activeRequests ++;
      if (caching.call != null) {
        // Only the newest network call is kept in caching.call, so a new load cancels whichever
        // one is still in flight.
        caching.call.cancel();
      }
      // Try the local cache first; fall back to the network if it misses.
      Response response = null;
      try {
        CacheControl cacheControl = new CacheControl.Builder()
            .onlyIfCached()
            .build();
        Request cacheOnlyRequest = request
            .newBuilder()
            .cacheControl(cacheControl)
            .build();
        Call call = caching.client.newCall(cacheOnlyRequest);
        response = call.execute();

      } catch (Exception e) {
        e.printStackTrace();
      }
      // OkHttp answers a cache-only request that misses with a 504 rather than null, so the status
      // check is what sends the load to the network.
      if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
        caching.activeRequests --;
        mainResultCallback.onLoaded(caching, null, response);
      } else {
        caching.call = caching.client.newCall(request);
        caching.call.enqueue(new NetworkCallback(caching, mainResultCallback));
      }
    }
  }
}
