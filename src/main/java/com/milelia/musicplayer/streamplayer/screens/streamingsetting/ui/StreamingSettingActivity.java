/*
 * Settings screen for streaming quality. onCreate loads a banner ad, sometimes shows an
 * interstitial, and builds three StreamingOption rows in the order of
 * StreamingSettingAdapter.resolutionValues. It then wires up the list and the reset row. The reset
 * row clears WebView cookies, puts "RESOLUTION" back to "medium" and rebinds the list so the check
 * moves. Screen tracking runs on every resume.
 */
package com.milelia.musicplayer.streamplayer.screens.streamingsetting.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.screens.streamingsetting.adapter.StreamingSettingAdapter;
import com.milelia.musicplayer.streamplayer.screens.streamingsetting.model.StreamingOption;

import java.util.ArrayList;
import java.util.Random;

public class StreamingSettingActivity extends BaseActivity {
    private ArrayList<StreamingOption> options = new ArrayList<>();
    private StreamingSettingAdapter adapter;
    private RecyclerView settingList;
    private LinearLayout reinitializeLayout;
    private LinearLayout syncLayout;
    private TextView versionInfoView;
    private ScreenTracker screenTracker;

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_streaming_setting);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        Random r = new Random();
        // nextInt(3) returns 0, 1 or 2, so about one open in three shows an interstitial; the "-
        // 0" and "+ 0" change nothing.
        int intInterstitial = r.nextInt( 3 - 0) + 0;
        if (intInterstitial == 2) {
            InterstitialAdManager.showInterstitial(this);
        }

        this.options.clear();

        // The order must match resolutionValues: low maps to "small", medium to "medium" and high
        // to "hd720".
        this.options.add(new StreamingOption(getString(R.string.streaming_low), getString(R.string.best_for_3g)));
        this.options.add(new StreamingOption(getString(R.string.streaming_medium), getString(R.string.best_for_wifi)));
        this.options.add(new StreamingOption(getString(R.string.streaming_hight), getString(R.string.best_for_strong_wifi)));


        this.adapter = new StreamingSettingAdapter(this, this.options);
        this.settingList = (RecyclerView)findViewById(R.id.rvStreamingSettingList);
        this.settingList.setLayoutManager(new LinearLayoutManager(this));
        this.settingList.setAdapter(this.adapter);
        this.reinitializeLayout = (LinearLayout)findViewById(R.id.llReinitialize);
        this.reinitializeLayout.setOnClickListener(new View.OnClickListener () {
            @Override
            public final void onClick(View v) {
                Random r = new Random();
                // nextInt(2) returns 0 or 1, so about half of the resets show an interstitial, and
                // the reset runs either way. Passing the application context means a one-off ad's
                // Toast and listener hold no reference to this activity.
                int intInterstitial = r.nextInt( 2 - 0) + 0;
                if (intInterstitial == 1) {
                    InterstitialAdManager.showInterstitial(getApplicationContext());
                }
                    StreamingSettingActivity.clearCookies(StreamingSettingActivity.this);
                    // Index 1 is "medium", the same default the adapter uses when the pref is
                    // unset.
                    HDApplication.getInstance().getPrefs().putString("RESOLUTION", StreamingSettingAdapter.resolutionValues[1]);
                    // Rebinds every row, so the adapter reads the pref again, checks row 1 and
                    // points selectedCheckIcon at it.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(StreamingSettingActivity.this, R.string.reinitialized,  Toast.LENGTH_SHORT).show();

            }
        });
        this.syncLayout = (LinearLayout)findViewById(R.id.llSync);
        this.syncLayout.setOnClickListener(new View.OnClickListener () {
            public final void onClick(View view) {
            }
        });
        this.versionInfoView = (TextView)findViewById(R.id.tvAppVersionInfo);
    }

    @Override
    public void onResume (){
        super.onResume();
        // The tracker is created on the first resume and then reused; trackScreen runs on every
        // resume.
        if (this.screenTracker== null) {
            this.screenTracker= new ScreenTracker(this);
        }
        this.screenTracker.trackScreen(this);
    }

    @Override
    public void onDestroy (){
        super.onDestroy();
    }

    /**
     * On API 22 and later, all cookies are removed with no completion callback, then flushed to
     * storage. Older releases go through CookieSyncManager: createInstance must come before the
     * CookieManager calls there, and sync pushes the removal to storage.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            return;
        }
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        syncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        syncManager.stopSync();
        syncManager.sync();
    }
}
