package com.milelia.musicplayer.streamplayer.inhouse.callbacks;

/**
 * Told when one of RemoteConfigLoader's downloads ends: error is null on success.
 */
public interface LoadCallback {
    void onLoaded(Error error);
}
