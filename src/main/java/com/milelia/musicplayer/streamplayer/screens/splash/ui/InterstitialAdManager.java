/*
 * Keeps one shared interstitial ad in a static field and shows it when asked. loadInterstitial
 * builds that ad on the application context and attaches a listener that reloads it.
 * showInterstitial shows the shared ad if it has loaded. Otherwise it builds a separate ad that
 * shows itself as soon as it loads. If loadInterstitial has not run yet, every show call takes
 * that separate-ad path.
 */
package com.milelia.musicplayer.streamplayer.screens.splash.ui;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.milelia.musicplayer.streamplayer.R;

public final class InterstitialAdManager {
    /**
     * Null until the first loadInterstitial call, then replaced on every reload, so callers should
     * read the field each time rather than keep an earlier instance.
     */
    public static InterstitialAd interstitialAd;

    /**
     * The listener starts a new load after a failure or after the ad is closed, so another ad is
     * always pending. Reloads read R.string.inter_ad, not the id argument. The ad and its listener
     * outlive the calling screen, so they keep only the application context.
     */
    public static void loadInterstitial(String id, Context caller) {
        final Context context = caller.getApplicationContext();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        // The test device id comes from resources, so requests from that device are treated as
        // test traffic.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(context.getResources().getString(R.string.testDeviceID)).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadInterstitial(context.getResources().getString(R.string.inter_ad), context);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial(context.getResources().getString(R.string.inter_ad), context);
            }
        });
    }
    /**
     * Three outcomes: the shared ad is loaded and shows now, the shared ad exists but is not
     * ready, or no shared ad exists yet. The last two build a separate ad that shows once it
     * loads.
     */
    public static void showInterstitial(final Context context) {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // This ad is never stored in the static field, so the shared ad and its reload
                // cycle are left as they were. It uses the passed context, so its listener holds
                // that context until the ad loads.
                final InterstitialAd ad = new InterstitialAd(context);
                ad.setAdUnitId(context.getResources().getString(R.string.inter_ad));
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(context.getResources().getString(R.string.testDeviceID)).build();
                ad.loadAd(adRequest);
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Toast.makeText(context,"Loading ads...",Toast.LENGTH_SHORT).show();
                        super.onAdLoaded();
                        ad.show();
                    }
                });

            }
        } else {
            // Same one-off path as above, taken when loadInterstitial has never run.
            final InterstitialAd ad = new InterstitialAd(context);
            ad.setAdUnitId(context.getResources().getString(R.string.inter_ad));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(context.getResources().getString(R.string.testDeviceID)).build();
            ad.loadAd(adRequest);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Toast.makeText(context,"Loading ads...",Toast.LENGTH_SHORT).show();
                    ad.show();
                }
            });
        }
    }
}
