/*
 * Wraps an OkHttpClient whose disk cache treats every network response as fresh for two days, and
 * runs cache-first loads through a chain of callbacks. loadWithCache asks a RequestProvider for
 * the request and hands it a CacheFirstFetcher, whose outcome flows through
 * MainThreadResultCallback into the caller's ResponseCallback and then to the LoadCallback. The
 * fetcher and the network callback share and update call and activeRequests.
 */
package com.milelia.musicplayer.streamplayer.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class CachingHttpClient {

  OkHttpClient client;
  Call call;
  public int activeRequests = 0;

  public interface LoadCallback<T> {
    void onLoaded(CachingHttpClient client, Exception ex, T content);
  }

  public interface RequestProvider {

    public interface RequestCallback {
      void onRequestReady(Exception ex, Request request);
    }

    void provideRequest(RequestCallback callback);
  }

  public interface ResponseCallback {
    public interface ResultCallback {
      void onResult(Exception ex, Object deliverable);
    }

    void deliver(Response response, CachingHttpClient.ResponseCallback.ResultCallback callback);
  }

  public CachingHttpClient(Context context) {
    client = new OkHttpClient.Builder()
        .addNetworkInterceptor(
            new Interceptor() {
              @Override
              public Response intercept(Chain chain) throws IOException {
                // Replaces whatever Cache-Control the server sent with max-age=172800 (2 × 86400
                // s); as a network interceptor it does not run on cache hits.
                CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(2, TimeUnit.DAYS)
                    .build();
                return chain.proceed(chain.request())
                    .newBuilder()
                    .header("Cache-Control", cacheControl.toString())
                    .build();
              }
            }
        )
        .cache(new Cache(new File(context.getCacheDir(), "http-cache"), 10 * 1024 * 1024))
        .build();
  }

  /**
   * Cancels only the latest network call; a cache lookup already running is not tracked here.
   */
  public final void cancelPending() {
    if (call != null) {
      call.cancel();
    }
  }

  public final void loadWithCache(
      RequestProvider provider,
      ResponseCallback responseCallback,
      float priority,
      final LoadCallback loadCallback) {

    ResponseCallback.ResultCallback resultCallback = new ResponseCallback.ResultCallback() {
      @SuppressWarnings("unchecked")
      @Override
      public void onResult(Exception ex, Object deliverable) {
        if (ex != null) {
          loadCallback.onLoaded(CachingHttpClient.this, ex, null);
        } else {
          loadCallback.onLoaded(CachingHttpClient.this, ex, deliverable);
        }
      }
    };

    provider.provideRequest(
        new CacheFirstFetcher(
            this,
            loadCallback,
            priority,
            responseCallback,
            resultCallback
        )
    );
  }

  /**
   * True from the start of a load until a cache hit or the network callback lowers the count.
   */
  public final boolean isBusy() {
    return activeRequests > 0;
  }
}
