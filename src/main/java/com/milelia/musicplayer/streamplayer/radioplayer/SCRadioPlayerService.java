/*
 * Runs radio playback as a bound Android service. onCreate wires a chain of playback objects and
 * the notification. startRadio fetches two track lists one after the other, converts them to
 * MediaModel items and gives them to the PlaylistManager at a random start position.
 * PlaybackController reports progress, state, queue and track changes to playbackListener, which
 * updates the notification and sends each event as a local broadcast named in RadioPlayerActions.
 * stop cancels the loads, clears station and queue and removes the notification.
 */
package com.milelia.musicplayer.streamplayer.radioplayer;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.milelia.musicplayer.streamplayer.cache.CachingHttpClient;
import com.milelia.musicplayer.streamplayer.net.TrackListParser;
import com.milelia.musicplayer.streamplayer.net.UrlRequest;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.newplayer.controller.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.newplayer.poller.PlaybackPoller;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SCRadioPlayerService extends Service {
    /**
     * Fetches the second track list while stationLoader fetches the first; startRadio and stop
     * cancel both together.
     */
    CachingHttpClient trackLoader;
    public PlaybackController playback;
    public PlaylistManager queue;
    /**
     * -1 together with a null station means no station is selected; setStation keeps the two in
     * step.
     */
    public int stationIndex = -1;
    public RadioSection station = null;
    public int playbackState;
    /**
     * Set at the start of startRadio and cleared when the second list arrives; RadioNotification
     * ignores play and pause taps while it is true.
     */
    public boolean loading;
    private RadioNotification notification;
    private PlaybackPoller poller;
    private RadioPlaybackController radioPlayback;
    private CachingHttpClient stationLoader;
    /**
     * Attached to PlaybackController in onCreate; each callback turns a player event into a
     * LocalBroadcastManager broadcast that screens in the app can follow.
     */
    private PlaybackController.PlaybackListener playbackListener = new PlaybackController.PlaybackListener() {
        // Sends position and duration as the "current" and "total" extras of action
        // RadioPlayerActions.durationChangedEvent.
        public final void onProgressChanged(long position, long duration) {
            Intent intent = new Intent(RadioPlayerActions.durationChangedEvent);
            intent.putExtra("current", position);
            intent.putExtra("total", duration);
            LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        }

        // The notification sees the new state before playbackState is updated, and the state then
        // goes out as the "state" extra.
        public final void onPlaybackStateChanged(int state) {
            if (notification != null) {
                if (state == 4) {
                    notification.cancel();
                } else {
                    notification.show(RadioPlayerManager.InstanceHolder.getInstance().getCurrentMedia(), state);
                }
            }
            playbackState = state;
            Intent intent = new Intent(RadioPlayerActions.playbackStateChangedEvent);
            intent.putExtra("state", state);
            LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        }

        public final void onPlaylistChanged(ArrayList<MediaModel> upcoming) {
            Intent intent = new Intent(RadioPlayerActions.queueChangedEvent);
            // An ArrayList matches the Serializable overload of putExtra, so receivers read the
            // list back as a Serializable.
            intent.putExtra("queue", upcoming);
            LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        }

        public final void onTrackChanged(MediaModel mediaModel) {
            if (notification != null) {
                // The notification takes the state from the manager, so a track change keeps the
                // current play or pause look.
                notification.show(mediaModel, RadioPlayerManager.InstanceHolder.getInstance().getPlaybackState());
            }
            Intent intent = new Intent(RadioPlayerActions.currentItemChangedEvent);
            intent.putExtra("metadata", mediaModel);
            LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        }
    };

    /**
     * Returned by onBind so clients in the same process can reach this service object through the
     * service field.
     */
    public final class LocalBinder extends Binder {
        public final SCRadioPlayerService service = SCRadioPlayerService.this;
    }

    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Order matters because each object takes the one before it: the queue needs radioPlayback,
     * poller needs the queue, and playback needs both. The listener is attached only once
     * playback exists.
     */
    public void onCreate() {
        super.onCreate();
        this.radioPlayback = new RadioPlaybackController(this);
        this.queue = new PlaylistManager(this.radioPlayback);
        this.poller = new PlaybackPoller(this.queue);
        this.playback = new PlaybackController(this.queue, this.poller);
        this.playback.listener = this.playbackListener;
        this.stationLoader = new CachingHttpClient(this);
        this.trackLoader = new CachingHttpClient(this);
        // If the constructor throws, notification stays null, and every place in this class that
        // uses it checks for null first.
        try {
            this.notification = new RadioNotification(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onDestroy() {
        super.onDestroy();
        // cancel also unregisters the notification's receiver, so taps no longer reach this
        // service after it is destroyed.
        if (this.notification != null) {
            this.notification.cancel();
        }
    }

    /**
     * A null section resets the index to -1, whatever index is passed.
     */
    final void setStation(RadioSection section, int index) {
        if (section != null) {
            this.station = section;
            this.stationIndex = index;
            return;
        }
        this.stationIndex = -1;
        this.station = null;
    }

    /**
     * A null item is requested as an empty string. Pending loads of both clients are cancelled
     * before the new requests start.
     */
    final void startRadio(SectionItemModel firstItem, SectionItemModel secondItem) {
        this.loading = true;
        // The old queue stops and a "started" broadcast goes out right away, before either list
        // has loaded.
        this.queue.stop();
        Intent intent = new Intent(RadioPlayerActions.radioPlayerStartedStoppedEvent);
        intent.putExtra("started", true);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        // Both nested callbacks add to this list; the second request starts only inside the first
        // callback, so tracks of the first section come before those of the second.
        final ArrayList<HDTrackModel> tracks = new ArrayList();
        String firstUrl;
        String secondUrl;
        if (firstItem != null) {
            firstUrl = firstItem.getLocalId();
        } else {
            firstUrl = "";
        }
        if (secondItem != null) {
            secondUrl = secondItem.getLocalId();
        } else {
            secondUrl = "";
        }
        this.stationLoader.cancelPending();
        this.trackLoader.cancelPending();
        // Loads the tracks of both sections one after the other, then queues them at a random start position.
        this.stationLoader.loadWithCache(new UrlRequest(firstUrl), new TrackListParser(), 10000.0f, new CachingHttpClient.LoadCallback() {
            public final void onLoaded(CachingHttpClient cachingHttpClient, Exception exception, Object result) {
                TrackListParser.TrackListResult trackListResult = (TrackListParser.TrackListResult) result;
                // A failed or empty first load is skipped, and the second load still runs.
                if (trackListResult != null && trackListResult.tracks.size() > 0) {
                    tracks.addAll(trackListResult.tracks);
                }
                SCRadioPlayerService.this.trackLoader.loadWithCache(new UrlRequest(secondUrl), new TrackListParser(), 10000.0f, new CachingHttpClient.LoadCallback() {
                    public final void onLoaded(CachingHttpClient cachingHttpClient, Exception exception, Object result) {
                        // Cleared here for every outcome of the second load, including failure.
                        SCRadioPlayerService.this.loading = false;
                        TrackListParser.TrackListResult trackListResult = (TrackListParser.TrackListResult) result;
                        if (trackListResult != null && trackListResult.tracks.size() > 0) {
                            tracks.addAll(trackListResult.tracks);
                        }
                        ArrayList<MediaModel> mediaList = new ArrayList<>();
                        Iterator<HDTrackModel> it = tracks.iterator();
                        while (it.hasNext()) {
                            mediaList.add(SCRadioPlayerService.toMediaModel(it.next(), "Radio"));
                        }
                        if (mediaList.size() > 0) {
                            PlaylistManager playlistManager = SCRadioPlayerService.this.queue;
                            int startIndex = 0;
                            try {
                                // size() > 0 ensures a positive bound; with 12 tracks the start
                                // index is 0 to 11.
                                startIndex = new Random().nextInt(mediaList.size());
                            } catch (Exception e) {
                            }
                            playlistManager.setPlaylist(mediaList, startIndex, 1);
                            return;
                        }
                        // When neither section gave tracks, the station is cleared, the
                        // notification removed and the screens told that the radio closed.
                        SCRadioPlayerService.this.stop();
                        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(new Intent(RadioPlayerActions.radioPlayerCloseEvent));
                    }
                });
            }
        });
    }

    /**
     * Returns null for a null track.
     */
    public static MediaModel toMediaModel(HDTrackModel track, String sourceLabel) {
        if (track == null) {
            return null;
        }
        // Fields are copied one to one: the track id becomes url, and the source track is kept in
        // trackInfo.
        MediaModel mediaModel = new MediaModel();
        mediaModel.url = track.getTrackId();
        mediaModel.title = track.getTitle();
        mediaModel.artist = track.getArtist();
        mediaModel.artworkUrl = track.getArtwork();
        mediaModel.streamUrl = track.getStreamingUrl();
        mediaModel.sourceLabel = sourceLabel;
        mediaModel.trackInfo = track;
        return mediaModel;
    }

    /**
     * Also called by startRadio when no tracks load. It cancels both loaders first, then clears
     * the station, stops the queue and removes the notification.
     */
    public final void stop() {
        this.stationLoader.cancelPending();
        this.trackLoader.cancelPending();
        setStation(null, -1);
        this.queue.stop();
        if (this.notification != null) {
            this.notification.cancel();
        }
    }
}
