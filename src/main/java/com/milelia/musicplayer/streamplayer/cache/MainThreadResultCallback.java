/*
 * Receives the raw outcome of a cache or network load. Errors are posted to the main thread
 * through ErrorPoster, while a response is passed to deliver on the current thread together with
 * the fetcher's resultCallback.
 */
package com.milelia.musicplayer.streamplayer.cache;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;

final class MainThreadResultCallback implements CachingHttpClient.LoadCallback {

  final CacheFirstFetcher fetcher;

  MainThreadResultCallback(CacheFirstFetcher fetcher) {
    this.fetcher = fetcher;
  }

  @Override
  public void onLoaded(CachingHttpClient caching, final Exception ex, Object content) {
    final Response response = (Response) content;
    if (ex != null) {
      new Handler(Looper.getMainLooper()).post(
          new ErrorPoster(this, caching, ex)
      );
    } else {
      fetcher.responseCallback.deliver(response, fetcher.resultCallback);
    }
  }
}
