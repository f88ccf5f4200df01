package com.milelia.musicplayer.streamplayer.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Host part, not app code: Robolectric's WebView runs no JavaScript and loads no page. This shadow
 * runs evaluateJavascript with Rhino (no DOM) and hands the JSON-encoded result to the callback on
 * the main looper, as a browser WebView does; loadUrl tells the WebViewClient that the page started
 * and finished, or that it failed for a missing asset page.
 */
@Implements(WebView.class)
public class RhinoWebViewShadow extends ShadowWebView {
    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        final String value = evaluate(script);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(value);
                }
            });
        }
    }

    /** The value of the script's last expression, JSON-encoded; "null" for undefined or an error. */
    static String evaluate(String script) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            Object result = cx.evaluateString(scope, script, "page", 1, null);
            if (result == null || result instanceof Undefined) {
                return "null";
            }
            Object json = NativeJSON.stringify(cx, scope, result, null, null);
            return json instanceof String ? (String) json : "null";
        } catch (RuntimeException e) {
            return "null";
        } finally {
            Context.exit();
        }
    }

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        // Posted, as a page loads after the call returns: the app may set its client just after.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client == null) {
                    return;
                }
                client.onPageStarted(realWebView, url, null);
                String asset = "file:///android_asset/";
                if (url.startsWith(asset) && !assetExists(url.substring(asset.length()))) {
                    client.onReceivedError(realWebView, new PageRequest(url), new PageError());
                }
                client.onPageFinished(realWebView, url);
            }
        });
    }

    private static final class PageRequest implements WebResourceRequest {
        private final Uri url;

        PageRequest(String url) {
            this.url = Uri.parse(url);
        }

        public Uri getUrl() { return url; }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }

    private static final class PageError extends WebResourceError {
        public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
        public CharSequence getDescription() { return "asset not found"; }
    }

    private boolean assetExists(String name) {
        try (InputStream in = realWebView.getContext().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
