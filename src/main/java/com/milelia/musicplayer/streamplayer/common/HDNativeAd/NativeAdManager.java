package com.milelia.musicplayer.streamplayer.common.HDNativeAd;

import com.facebook.ads.h;
import com.facebook.ads.internal.g_2;
import com.facebook.ads.internal.k_2;
import com.facebook.ads.l;
import com.facebook.ads.l$1;
import com.milelia.musicplayer.streamplayer.common.HDApplication;

import java.util.EnumSet;

public final class NativeAdManager implements l.a_2 {
    public boolean adReady;
    private NativeAdCallback listener;
    private l adManager;

    public NativeAdManager() {
        adReady = false;
    }

    /**
     * adReady becomes true only when a listener is set. With no listener it stays false and ads
     * are never shown.
     */
    @Override
    public final void a() {
        if (listener != null) {
            adReady = true;
            listener.onAdAvailable();
        }
    }

    @Override
    public final void b() {
        // Clears adReady whether or not a listener is set.
        adReady = false;
        if (listener != null) {
            listener.onAdUnavailable();
        }
    }

    // Cycles through the loaded ads; ads handed out again are returned as copies
    public final h nextAd()
    {
        // Returns null when there is no manager or the list is empty. With 3 loaded ads the
        // counter runs 0,1,2,3. Indices 0-2 return the stored ads, and 3 returns a new h built
        // from entry 0.
        h nativeAd = null;
        if(adManager!=null)
        {
            l adManagerObj = adManager;
            if (adManagerObj.e.size() != 0) {
                int index = adManagerObj.f;
                adManagerObj.f = index + 1;
                nativeAd = adManagerObj.e.get(index % adManagerObj.e.size());
                if (index >= adManagerObj.e.size()) {
                    nativeAd = new h(nativeAd);
                }
            }
        }
        return nativeAd;
    }
    
    public final void requestAds() {
        // While the in-house status is active, no request is made and the listener is told at once
        // that ads are unavailable.
        if (HDApplication.getInstance().getInHouseManager().controller.status.isActive()) {
            if (listener != null) {
                listener.onAdUnavailable();
            }
        } else if (adManager != null) {
            l adManagerObj = adManager;
            EnumSet adTypes = EnumSet.of(h.b_2.NONE);
            g_2 adFormat = g_2.NATIVE_UNKNOWN;
            int n = adManagerObj.d;
            adManagerObj.g = new k_2(adManagerObj.b, adManagerObj.c, adFormat, l.a, n);
            if (adManagerObj.h_3) {
                k_2 controller = adManagerObj.g;
                controller.b = false;
                controller.c.removeCallbacks(controller.d_3);
            }
            adManagerObj.g.e_3 = new l$1(adManagerObj, adTypes);
            adManagerObj.g.a();
        }
    }
}
