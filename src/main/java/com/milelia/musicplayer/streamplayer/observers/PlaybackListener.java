/*
 * Callbacks for playback starting and stopping.
 */
package com.milelia.musicplayer.streamplayer.observers;

public interface PlaybackListener {
        void onPlay();
        void onStop();
}
