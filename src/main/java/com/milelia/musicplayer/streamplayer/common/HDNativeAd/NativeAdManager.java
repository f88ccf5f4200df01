package com.milelia.musicplayer.streamplayer.common.HDNativeAd;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;

import java.util.EnumSet;

public final class NativeAdManager implements NativeAdsManager.Listener {
    public boolean adReady;
    private NativeAdCallback listener;
    private NativeAdsManager adManager;

    public NativeAdManager(Context context, NativeAdCallback listener, int adCount) {
        adReady = false;
        this.listener = listener;
        adManager = new NativeAdsManager(context, context.getString(R.string.native_ad), adCount);
        adManager.setListener(this);
    }

    /**
     * adReady becomes true only when a listener is set. With no listener it stays false and ads
     * are never shown.
     */
    @Override
    public final void onAdsLoaded() {
        if (listener != null) {
            adReady = true;
            listener.onAdAvailable();
        }
    }

    @Override
    public final void onAdError(AdError error) {
        // Clears adReady whether or not a listener is set.
        adReady = false;
        if (listener != null) {
            listener.onAdUnavailable();
        }
    }

    // Cycles through the loaded ads; ads handed out again are returned as copies
    public final NativeAd nextAd()
    {
        // Returns null when there is no manager or no ad is loaded.
        NativeAd nativeAd = null;
        if(adManager!=null)
        {
            nativeAd = adManager.nextNativeAd();
        }
        return nativeAd;
    }
    
    public final void requestAds() {
        // While the user is pro, no request is made and the listener is told at once
        // that ads are unavailable.
        if (HDApplication.getInstance().getInHouseManager().store.proStatus.isPro()) {
            if (listener != null) {
                listener.onAdUnavailable();
            }
        } else if (adManager != null) {
            adManager.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.NONE));
        }
    }
}
