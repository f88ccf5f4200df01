/*
 * Contract for a player that takes a media item, a video container and a completion listener, and
 * offers playback control plus state, position and duration.
 */
package com.milelia.musicplayer.streamplayer.newplayer.playback;

import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;

public interface Playback {

    void play();
    void pause();
    void stop();
    void seekTo(long position);

    int getState();
    long getPosition();
    long getDuration();

    void setMedia(MediaModel media);
    void setVideoContainer(ViewGroup container);
    void setListener(PlaybackListener listener);

    /**
     * Called when playback ends; the controller also reports a source it cannot open this way.
     */
    interface PlaybackListener {
        void onCompleted();
    }
}
