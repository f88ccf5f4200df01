/*
 * Tells a listener when native ads become available or unavailable.
 */
package com.milelia.musicplayer.streamplayer.common.HDNativeAd;

public interface NativeAdCallback
{
    void onAdAvailable();
    void onAdUnavailable();
}
