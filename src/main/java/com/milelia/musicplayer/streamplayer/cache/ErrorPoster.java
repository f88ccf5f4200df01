/*
 * A Runnable posted to the main looper that hands a load error to the fetcher's LoadCallback with
 * null content.
 */
package com.milelia.musicplayer.streamplayer.cache;

final class ErrorPoster implements Runnable {

  final MainThreadResultCallback parent;
  final CachingHttpClient caching;
  final Exception error;

  ErrorPoster(MainThreadResultCallback parent, CachingHttpClient caching, Exception ex) {
    this.parent = parent;
    this.caching = caching;
    error = ex;
  }

  @Override
  public void run() {
    parent.fetcher.loadCallback.onLoaded(caching, error, null);
  }
}
