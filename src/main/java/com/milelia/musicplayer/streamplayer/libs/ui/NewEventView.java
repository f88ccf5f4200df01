/*
 * Shows a local HTML page in a square WebView and announces over the app's local broadcast channel
 * whether that page loaded. Construction inflates the layout, sizes and configures the WebView,
 * starts the load and installs a client whose callbacks decide the outcome. A finished page with
 * no earlier error makes the view visible and sends an "ItemForYou" intent with Show true. Any
 * reported network or HTTP error hides it and sends Show false. The hasError flag is the state
 * those callbacks share, and it stays set once an error is seen.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.libs.interaction.JsBridge;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

public class NewEventView extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private WebView webView;

    /**
     * Set by either error callback and read by onPageFinished; only initViews clears it, so one
     * failure keeps this instance hidden.
     */
    private boolean hasError = false;

    public NewEventView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public NewEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public NewEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_new_event_view, this, true);

        // The returned instance is discarded; the call comes before the static getScreenWidth read
        // below.
        DeviceInfo.getInstance(HDApplication.getInstance());
        // The square's side is the screen width less 24dp in pixels, e.g. 1080 minus 72 gives a
        // 1008 by 1008 WebView when dpToPx(24) returns 72.
        int webViewWidth = DeviceInfo.getScreenWidth() - DimensionUtils.dpToPx(24, getContext());

        hasError = false;
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(webViewWidth, webViewWidth));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Scripts in the page reach the JsBridge object under the global name Musinow, which
        // relies on JavaScript being enabled just above.
        webView.addJavascriptInterface(new JsBridge(getContext()), "Musinow");
        webView.loadUrl("file:///android_asset/newevent.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // If an error callback ran during this load the flag is still set, so a finished
                // but failed page stays hidden and sends no Show true.
                if (!hasError) {
                    webView.setVisibility(VISIBLE);

                    Intent intent = new Intent("ItemForYou");
                    intent.putExtra("Show", true);
                    //send broadcast
                    LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // The request is not filtered, so a failure of any resource the page asks for, not
                // just the page itself, hides the whole view.
                hasError = true;

                webView.setVisibility(GONE);

                Intent intent = new Intent("ItemForYou");
                intent.putExtra("Show", false);
                //send broadcast
                LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // HTTP error statuses are handled like network failures: the same flag, the same
                // hiding and the same Show false broadcast.
                hasError = true;

                webView.setVisibility(GONE);

                Intent intent = new Intent("ItemForYou");
                intent.putExtra("Show", false);
                //send broadcast
                LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

}
