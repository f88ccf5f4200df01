package com.milelia.musicplayer.streamplayer.cache;

import com.milelia.musicplayer.streamplayer.exception.RequestException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp calls these methods on its background dispatcher thread.
 */
final class NetworkCallback implements Callback {

  final CachingHttpClient caching;
  final CachingHttpClient.LoadCallback loadCallback;

  NetworkCallback(CachingHttpClient owner,
                  CachingHttpClient.LoadCallback loadCallback) {
    this.caching = owner;
    this.loadCallback = loadCallback;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // Both outcomes lower the counter, balancing the raise in CacheFirstFetcher.
    caching.activeRequests --;
    // A call cancelled by a newer load fails with whatever its socket was doing ("Socket closed"
    // mid-connect); it is reported as "Canceled", the message the screens skip.
    loadCallback.onLoaded(caching, new RequestException(call.isCanceled() ? "Canceled" : e.getMessage()), null);
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    caching.activeRequests --;
    // Any 2xx counts as success here, while the cache check accepts only 200.
    if (response.code() >= 200  && response.code() < 300) {
      loadCallback.onLoaded(caching, null, response);
    } else {
      // string() reads and closes the body. The downstream error path passes on only the
      // exception.
      loadCallback.onLoaded(caching, new Exception(response.body().string()), response);
    }
  }
}
