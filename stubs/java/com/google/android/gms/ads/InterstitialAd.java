package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: it never fills, so it stays unloaded and show()
 * shows nothing. No failure is reported either: the app's listener starts a new load on every
 * failure, which would reload forever.
 */
public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "Interstitial request for " + adUnitId + ": no fill");
    }

    public boolean isLoaded() {
        // Nothing ever fills.
        return false;
    }

    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
