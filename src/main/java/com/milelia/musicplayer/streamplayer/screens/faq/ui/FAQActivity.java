/*
 * Shows a bundled FAQ page from the app's assets in a web view, with a progress bar visible while
 * it loads. onCreate inflates the layout, looks up both views, attaches a client that shows the
 * bar when a page starts and hides it when it finishes, then starts the load.
 */
package com.milelia.musicplayer.streamplayer.screens.faq.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;

public class FAQActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_fragment);
        this.webView = (WebView) this.findViewById(R.id.wvFAQ);
        this.progressBar = (ProgressBar) this.findViewById(R.id.pgbFAQ);
        // The client is installed before loadUrl so that the first load's start and finish
        // callbacks reach it and toggle the bar.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FAQActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                FAQActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        this.webView.loadUrl("file:///android_asset/faq.html");

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
