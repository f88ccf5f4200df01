/*
 * Wraps a PlaylistManager, forwarding play and pause to its engine and skips to advanceTrack with
 * a step of 1 or -1. The constructor adds this controller to the poller's listener list unless
 * already present. isPlaying counts engine states 2 and 0 as playing. PlaybackListener declares
 * callbacks for queue, current track, playback state and progress.
 */
package com.milelia.musicplayer.streamplayer.newplayer.controller;

import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.newplayer.poller.PlaybackPoller;

import java.util.ArrayList;

public final class PlaybackController
{


  public PlaylistManager player;
  public PlaybackListener listener;

  public PlaybackController(PlaylistManager player, PlaybackPoller poller)
  {
    this.player = player;
    if (!poller.listeners.contains(this))
    {
      poller.listeners.add(this);
    }
  }

  public final void startPlayback()
  {
    player.engine.play();
  }

  public final void pausePlayback()
  {
    player.engine.pause();
  }

  public final void skipToNext()
  {
    player.advanceTrack(1, true);
  }

  public final void skipToPrevious()
  {
    player.advanceTrack(-1, true);
  }

  public final boolean isPlaying()
  {
    return player.getEngineState() == 2 || player.getEngineState() == 0;
  }

  public interface PlaybackListener
  {
    void onPlaylistChanged(ArrayList<MediaModel> queue);
    void onTrackChanged(MediaModel currentMedia);
    void onPlaybackStateChanged(int state);
    void onProgressChanged(long positionTime, long totalDuration);
  }
}
