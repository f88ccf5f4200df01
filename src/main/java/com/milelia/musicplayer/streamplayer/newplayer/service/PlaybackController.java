/*
 * Process-wide facade, reached through Instance, that forwards playback commands and queries to
 * the VideoPlayService held in the public service field. Every method checks service first. While
 * it is null, commands do nothing and queries return false, null or 0. Commands go either to the
 * service's playback controller or straight to its PlaylistManager. createMediaModel turns a
 * stored track into a MediaModel.
 */
package com.milelia.musicplayer.streamplayer.newplayer.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;

import java.util.Random;

public final class PlaybackController {
    public Context context;
    public VideoPlayService service;

    public PlaybackController() {
    }

    public final boolean isPlaying() {
        return this.service != null ? this.service.playback.isPlaying() : false;
    }

    public final MediaModel getCurrentModel() {
        return this.service != null ? this.service.playback.player.getCurrentTrack() : null;
    }

    // Creates the floating player window on first access.
    public final FloatingPlayerController getFloatingPlayer() {
        FloatingPlayerController floatingPlayer;
        // Creation happens once per service. Later calls return the cached controller even if it
        // was never attached to the window.
        if (this.service != null) {
            VideoPlayService playService = this.service;
            if (playService.floatingPlayer == null) {
                playService.floatingPlayer = new FloatingPlayerController();
                FloatingPlayerController player = playService.floatingPlayer;
                player.service = playService;
                player.windowManager = (WindowManager) playService.getSystemService("window");
                player.layoutInflater = (LayoutInflater) playService.getSystemService("layout_inflater");
                // nextInt(2) yields 0 or 1, so about half of first creations show an interstitial
                // before the window is set up.
                int roll = new Random().nextInt(2);
                if (roll == 1) {
                    InterstitialAdManager.showInterstitial(playService);
                }
                // Screen size is measured before attaching. From API 23 the window is attached
                // only if overlay permission is granted at this moment. Without it the controller
                // is still stored, and this method does not attach it later.
                player.updateScreenSize();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    player.attachToWindow();
                } else if (Settings.canDrawOverlays(HDApplication.getInstance().getApplicationContext())) {
                    player.attachToWindow();
                }
            }
            floatingPlayer = playService.floatingPlayer;
        } else {
            floatingPlayer = null;
        }

        return floatingPlayer;
    }

    public final void play() {
        if (this.service != null) {
            this.service.playback.startPlayback();
        }

    }

    public final void pause() {
        if (this.service != null) {
            this.service.playback.pausePlayback();
        }

    }

    /**
     * Unlike play and pause, stop goes to the PlaylistManager directly rather than through the
     * playback controller.
     */
    public final void stop() {
        if (this.service != null) {
            this.service.engine.stop();
        }

    }

    public final void skipToNext() {
        if (this.service != null) {
            this.service.playback.skipToNext();
        }

    }

    public final void skipToPrevious() {
        if (this.service != null) {
            this.service.playback.skipToPrevious();
        }

    }

    public final void setShuffleMode(int shuffleMode) {
        if (this.service != null) {
            PlaylistManager player = this.service.playback.player;
            int previousMode = player.shuffleMode;
            player.shuffleMode = shuffleMode;
            // Only a real change reorders, and only mode 1 counts as shuffled. So 0 to 1 shuffles,
            // 1 to 2 reorders unshuffled, and 1 to 1 does nothing.
            if (previousMode != player.shuffleMode) {
                boolean shuffled = false;
                if (1 == shuffleMode) {
                    shuffled = true;
                }

                // notifyListeners runs after reorderQueue, so anything it triggers sees the
                // reordered queue.
                PlaylistManager.reorderQueue(player.originalList, player.queue, player.currentIndex, shuffled, player.startIndex);
                player.notifyListeners();
            }
        }

    }

    public final void setRepeatMode(int repeatMode) {
        if (this.service != null) {
            // Nothing is reordered or notified here. The poller sees the new value on its next
            // tick and sends onPlaybackStateChanged.
            this.service.engine.repeatMode = repeatMode;
        }

    }

    public final int getShuffleMode() {
        return this.service != null ? this.service.engine.shuffleMode : 0;
    }

    public final int getRepeatMode() {
        return this.service != null ? this.service.engine.repeatMode : 0;
    }

    /**
     * Returns null for a null track. streamUrl is left null, and trackInfo keeps the HDTrackModel
     * itself, which VideoPlayService casts back when filling the Up Next list.
     */
    public static MediaModel createMediaModel(HDTrackModel trackModel, String sourceLabel) {
        MediaModel model = null;
        if (trackModel != null) {
            model = new MediaModel();
            model.url = trackModel.getTrackId();
            model.title = trackModel.getTitle();
            model.artist = trackModel.getArtist();
            model.artworkUrl = trackModel.getArtwork();
            model.sourceLabel = sourceLabel;
            model.trackInfo = trackModel;
        }

        return model;
    }

    public static final class Instance {
        /**
         * Created eagerly when Instance is first loaded, so getInstance never returns null.
         */
        private static PlaybackController instance = new PlaybackController();

        public static PlaybackController getInstance() {
            return instance;
        }
    }
}
