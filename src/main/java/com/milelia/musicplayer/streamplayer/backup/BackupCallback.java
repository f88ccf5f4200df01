package com.milelia.musicplayer.streamplayer.backup;

/**
 * Simple callback to notify end result
 */
public interface BackupCallback {
    /**
     * call from event finish
     * @param err error
     * @param result result string
     */
    void onResult(Error err, String result);
}
