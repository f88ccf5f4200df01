/*
 * Android service that builds and owns the playback chain. In onCreate it creates a
 * MediaPlaybackController, a PlaylistManager over it, a PlaybackPoller watching that manager, and
 * the controller-package PlaybackController joining manager and poller, whose listener is set to
 * callback. The poller's change events reach callback. It mirrors them into the floating player's
 * seek bar, time labels, titles, icons and Up Next list, into the notification, and, for state
 * changes, into a local broadcast. Binding returns a LocalBinder exposing this instance, and
 * onDestroy stops the poller, the media player and the notification in that order.
 */
package com.milelia.musicplayer.streamplayer.newplayer.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.PlayerView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.TrackAndActionView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.UpNextView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.VideoControllBottomView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.VideoControllTopView;
import com.milelia.musicplayer.streamplayer.newplayer.event.PlayerEvents;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.notification.NotificationController;
import com.milelia.musicplayer.streamplayer.newplayer.playback.MediaPlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.newplayer.poller.PlaybackPoller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns the playback objects. PlaybackController reaches them through its service field.
 */
public class VideoPlayService extends Service {
    /**
     * Null until onCreate runs. The service-package PlaybackController reads playback.player and
     * engine through its service field.
     */
    public com.milelia.musicplayer.streamplayer.newplayer.controller.PlaybackController playback;
    public PlaylistManager engine;
    /**
     * Left null here. The service-package PlaybackController creates it on the first
     * getFloatingPlayer call, so every callback checks it first.
     */
    FloatingPlayerController floatingPlayer;
    private MediaPlaybackController playerWrapper;
    private NotificationController notificationPresenter;
    private PlaybackPoller poller;
    /**
     * Progress, track and state calls arrive from the poller's main-thread task, so the views can
     * be touched directly.
     */
    private com.milelia.musicplayer.streamplayer.newplayer.controller.PlaybackController.PlaybackListener callback = new com.milelia.musicplayer.streamplayer.newplayer.controller.PlaybackController.PlaybackListener() {

        @Override
        public final void onProgressChanged(long position, long duration) {
            if (floatingPlayer != null) {
                VideoControllBottomView bottomView = floatingPlayer.playerView.bottomControllerView;
                // The max and both labels are reset only when the duration differs. Example:
                // duration 215500 ms gives ceil(215.5) = 216 s, shown as 03:36.
                if (bottomView.seekBar.getMax() != duration) {
                    bottomView.seekBar.setMax((int) duration);
                    bottomView.timeStart.setText(DateUtils.formatElapsedTime(0));
                    bottomView.timeEnd.setText(DateUtils.formatElapsedTime((long) Math.ceil(duration / 1000.0)));
                }
                // Progress is set on every progress callback, with position and duration cast to
                // int milliseconds.
                bottomView.seekBar.setProgress((int) position);
            }
        }

        @Override
        public final void onPlaylistChanged(ArrayList<MediaModel> list) {
            if (floatingPlayer != null) {
                if (list != null && list.size() >= 0) {
                    UpNextView upNextView = floatingPlayer.expandedView.getTabView().getTabUpNextView();
                    if (PlaybackController.Instance.getInstance().service != null) {
                        // Open swipe rows are closed before the rows are replaced.
                        if (upNextView.isSwipeOpen()) {
                            upNextView.closeSwipedItems();
                        }

                        // The list is rebuilt from the singleton's engine, with an empty list when
                        // no service is bound, and then copied into tracks.
                        PlaybackController manager = PlaybackController.Instance.getInstance();
                        ArrayList upcoming = manager.service != null ? manager.service
                                .engine.getUpcomingTracks() : new ArrayList<MediaModel>();
                        upNextView.tracks.clear();

                        Iterator iterator = upcoming.iterator();

                        while (iterator.hasNext()) {
                            // Each trackInfo is cast to HDTrackModel, as createMediaModel stores
                            // it. A model rebuilt from a Parcel carries null here, and that null
                            // is added to tracks.
                            Object trackInfo = ((MediaModel) iterator.next()).trackInfo;
                            upNextView.tracks.add((HDTrackModel) trackInfo);
                        }

                        upNextView.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public final void onTrackChanged(MediaModel model) {
            if (notificationPresenter != null) {
                PlaybackController manager = PlaybackController.Instance.getInstance();
                // With no service bound, the notification gets state 4, which
                // onPlaybackStateChanged draws with the play icon.
                int state = 4;
                if (manager.service != null) {
                    state = manager.service.playback.player.getEngineState();
                }

                notificationPresenter.updateNotification(model, state);
            }

            if (floatingPlayer != null) {
                FloatingPlayerController player = floatingPlayer;
                if (model != null) {
                    VideoControllTopView topView = player.playerView.topControllerView;
                    topView.titleText.setText(model.title);
                    topView.artistText.setText(model.artist);
                    TrackAndActionView trackView = player.expandedView.trackAndActionView;
                    trackView.titleText.setText(model.title);
                    trackView.artistText.setText(model.artist);
                    trackView.playFromText.setText(trackView.getContext().getString(R.string.playing_from, model.sourceLabel));
                    // Only shuffle mode 1 shows as enabled, matching setShuffleMode, which treats
                    // only 1 as shuffled.
                    if (PlaybackController.Instance.getInstance().getShuffleMode() == 1) {
                        trackView.shuffleIcon.setImageResource(R.mipmap.ic_shuffle_enable);
                    } else {
                        trackView.shuffleIcon.setImageResource(R.mipmap.ic_shuffle_disable);
                    }

                    // Repeat modes 0, 1 and 2 each pick an icon. Any other value leaves the
                    // previous icon in place.
                    switch (PlaybackController.Instance.getInstance().getRepeatMode()) {
                    case 0:
                        trackView.repeatIcon.setImageResource(R.mipmap.ic_repeat_none);
                        break;
                    case 1:
                        trackView.repeatIcon.setImageResource(R.mipmap.ic_repeat_all);
                        break;
                    case 2:
                        trackView.repeatIcon.setImageResource(R.mipmap.ic_repeat_one);
                    default:
                    }
                }
            }
        }

        @Override
        public final void onPlaybackStateChanged(int state) {
            // The broadcast carries the state under the extra key "state". It goes out on every
            // state change, even when neither a notification nor a floating player exists.
            Intent intent = new Intent(PlayerEvents.playbackStateChangedEvent);
            intent.putExtra("state", state);
            LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            if (notificationPresenter != null) {
                notificationPresenter.updateNotification(PlaybackController.Instance.getInstance().getCurrentModel(), state);
            }

            if (floatingPlayer != null) {
                PlayerView playerView = floatingPlayer.playerView;
                // States 0 and 2 show the pause icon, and 1, 3 and 4 show play. Only state 2
                // shows the loading spinner. State 1 switches to the resume view only in mini
                // mode. Other values change nothing.
                switch (state) {
                case 0:
                    playerView.middleControllerView.showPauseIcon();
                    playerView.loadingProgressBar.setVisibility(View.GONE);
                    playerView.showVideoView();
                    break;
                case 1:
                    playerView.middleControllerView.showPlayIcon();
                    playerView.loadingProgressBar.setVisibility(View.GONE);
                    if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null
                            && PlaybackController.Instance.getInstance().getFloatingPlayer().isMini()) {
                        playerView.showResumeView();
                    }
                    break;
                case 2:
                    playerView.middleControllerView.showPauseIcon();
                    playerView.loadingProgressBar.setVisibility(View.VISIBLE);
                    playerView.showVideoView();
                    break;
                case 3:
                case 4:
                    playerView.middleControllerView.showPlayIcon();
                    playerView.loadingProgressBar.setVisibility(View.GONE);
                    playerView.showVideoView();
                    break;
                default:
                }
            }
        }
    };

    /**
     * Its service field is this instance, so a client in the same process that binds can reach the
     * public fields directly.
     */
    public final class LocalBinder extends Binder {
        public final VideoPlayService service = VideoPlayService.this;
    }

    public VideoPlayService() {
    }

    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        // Each object is built from the previous one, so this order is required. The poller starts
        // ticking in its constructor, but its ticks run on the main looper, which is busy with
        // onCreate. So no tick runs before playback and its listener are set.
        this.playerWrapper = new MediaPlaybackController(this);
        this.engine = new PlaylistManager(this.playerWrapper);
        this.poller = new PlaybackPoller(this.engine);
        this.playback = new com.milelia.musicplayer.streamplayer.newplayer.controller.PlaybackController(this.engine, this.poller);
        this.playback.listener = this.callback;

        // A failure here is printed and leaves notificationPresenter null. callback and onDestroy
        // both check for that, so the service still starts without a notification.
        try {
            this.notificationPresenter = new NotificationController(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Runs only once a floating player exists, so that it picks up the new screen size after a
        // rotation or other configuration change.
        if (this.floatingPlayer != null) {
            this.floatingPlayer.updateScreenSize();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // The poller's ticks end and the media player is released before the notification goes.
        this.poller.scheduler.shutdownNow();
        this.playerWrapper.stop();
        if (this.notificationPresenter != null) {
            this.notificationPresenter.cancelNotification();
        }

    }
}
