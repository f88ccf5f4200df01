/*
 * Builds the radio player's media notification and turns taps on its buttons back into player
 * commands. SCRadioPlayerService creates one instance and calls show with the current media and a
 * state code whenever the track or state changes. On the first show that does not cancel, show
 * registers this object as a receiver for the five radio_* actions. It reuses one RemoteViews
 * layout and posts the notification under id 50, putting the service in the foreground while
 * playing. Taps reach onReceive, which forwards them to the RadioPlayerManager singleton, and
 * cancel undoes the registration and foreground status, with the registered flag keeping the two
 * in step.
 */
package com.milelia.musicplayer.streamplayer.radioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class RadioNotification extends BroadcastReceiver {
    /**
     * On API 26 and later show checks for this channel before every build, so the first show
     * creates it.
     */
    private static String CHANNEL_ID = "radio_channel_40401";
    /**
     * Built once in the constructor and attached to the notification's buttons and delete action;
     * each fires an action that onReceive handles.
     */
    private final PendingIntent nextPending;
    private final PendingIntent pausePending;
    private final PendingIntent playPending;
    private final PendingIntent prevPending;
    private final PendingIntent stopPending;
    /**
     * Reused across show calls so the layout is inflated once; the artwork callback also writes
     * the loaded bitmap into this same object.
     */
    RemoteViews remoteViews;
    NotificationManager notificationManager;
    private SCRadioPlayerService service;
    /**
     * True between the first show that does not cancel and the next cancel; it prevents a second
     * registration and stops the artwork callback from reposting a cancelled notification.
     */
    private boolean registered;

    private Target target;

    /**
     * Builds all pending intents up front so show only has to attach them to views.
     */
    public RadioNotification(SCRadioPlayerService service) throws RemoteException {
        this.service = service;
        String packageName = this.service.getPackageName();
        // All five intents share request code 132 but have different actions, so they stay
        // separate PendingIntents. setPackage keeps the broadcasts inside this app.
        this.pausePending = PendingIntent.getBroadcast(this.service, 132, new Intent("radio_pause").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        this.playPending = PendingIntent.getBroadcast(this.service, 132, new Intent("radio_play").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        this.prevPending = PendingIntent.getBroadcast(this.service, 132, new Intent("radio_prev").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        this.nextPending = PendingIntent.getBroadcast(this.service, 132, new Intent("radio_next").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        this.stopPending = PendingIntent.getBroadcast(this.service, 132, new Intent("radio_stop").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        this.notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification with id 50 that is still showing, so a new instance starts with
        // nothing posted.
        this.notificationManager.cancel(50);
    }

    /**
     * Null media does nothing; state 4 removes the notification; any other state rebuilds and
     * reposts it. For example, state 2 makes playing true, so the button shows pause wired to
     * pausePending, the notification is ongoing and the service goes foreground; state 3 makes
     * playing false, giving a play button and stopForeground(false).
     */
    public final void show(MediaModel mediaModel, int state) {

        Notification notification = null;
        if (mediaModel != null) {
            if (state == 4) {
                cancel();
            } else {
                // Registration waits until something is shown, so the buttons only act while a
                // notification exists; cancel clears the flag so the next show registers again.
                if (!this.registered) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("radio_next");
                    intentFilter.addAction("radio_pause");
                    intentFilter.addAction("radio_play");
                    intentFilter.addAction("radio_prev");
                    intentFilter.addAction("radio_stop");
                    this.service.registerReceiver(this, intentFilter);
                    this.registered = true;
                }
                // Only states 2 and 0 count as playing; this one flag picks the button icon, its
                // intent, ongoing and foreground status.
                boolean playing = state == 2 || state == 0;
                if (mediaModel != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and later a notification posted to a channel that does not
                        // exist is not shown, so the channel is created first, with low importance
                        // and no sound.
                        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "MUSINOW", NotificationManager.IMPORTANCE_LOW);
                            notificationChannel.setSound(null, null);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }
                    // Swiping the notification away fires stopPending, which onReceive treats as a
                    // full stop.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, CHANNEL_ID).setDeleteIntent(this.stopPending);
                    Intent intent = new Intent(this.service, TabBarActivity.class);
                    // These flags open TabBarActivity in a new task and clear whatever task was
                    // there before.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    builder = builder.setContentIntent(PendingIntent.getActivity(this.service, 132, intent, PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(R.mipmap.ic_launcher_statusbar);
                    Context context = this.service;
                    RemoteViews remoteViews = null;
                    if (mediaModel != null) {
                        if (this.remoteViews == null) {
                            this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
                        }
                        this.remoteViews.setTextViewText(R.id.tv_title, mediaModel.title);
                        this.remoteViews.setTextViewText(R.id.tv_subtitle, mediaModel.artist);
                        // One button swaps both its icon and its intent, so a tap always sends the
                        // opposite of the current state.
                        this.remoteViews.setImageViewResource(R.id.iv_play_pause, (!playing ? R.drawable.quantum_ic_play_arrow_grey600_36 : R.drawable.quantum_ic_pause_grey600_36));
                        this.remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, (!playing ? this.playPending : this.pausePending));
                        this.remoteViews.setImageViewResource(R.id.iv_next, R.drawable.quantum_ic_skip_next_grey600_36);
                        this.remoteViews.setOnClickPendingIntent(R.id.iv_next, this.nextPending);
                        this.remoteViews.setImageViewResource(R.id.watermark, R.mipmap.radio_watermark);
                        remoteViews = this.remoteViews;
                    }
                    // The builder is captured here so the artwork callback can rebuild it later;
                    // it is the same object that setOngoing changes below, so the rebuilt
                    // notification keeps that setting.
                    final NotificationCompat.Builder contentBuilder = builder.setCustomContentView(remoteViews);
                    String artworkUrl = mediaModel.artworkUrl;
                    if (artworkUrl != null) {
                        // Kept in a field so the callback object outlives this method.
                        this.target = new Target() {
                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                // A notification cancelled meanwhile stays gone.
                                if (bitmap != null && RadioNotification.this.remoteViews != null && registered) {
                                    try {
                                        RadioNotification.this.remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap);
                                        // Reposting under the same id 50 updates the shown
                                        // notification with the artwork instead of adding a second
                                        // one.
                                        notificationManager.notify(50, contentBuilder.build());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        };
                        // The load is asynchronous: the notification below is posted first without
                        // new artwork and reposted by the callback once the bitmap arrives.
                        Picasso.get().load(artworkUrl).into(this.target);
                    }
                    contentBuilder.setOngoing(playing);
                    notification = contentBuilder.build();
                }
                if (notification != null) {
                    // The notification is posted in every non-cancelling state, so a paused player
                    // still shows its current track and buttons.
                    notificationManager.notify(50, notification);
                    if (playing) {
                        this.service.startForeground(50, notification);
                    } else {
                        // Passing false lets the service leave the foreground but keeps the paused
                        // notification on screen.
                        this.service.stopForeground(false);
                    }

                }
            }

        }
    }

    /**
     * Repeated calls only cancel id 50 again; unregistering and stopForeground(true) run once per
     * registration.
     */
    public final void cancel() {
        this.notificationManager.cancel(50);
        if (this.registered) {
            this.registered = false;
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is swallowed so stopForeground still runs.
                this.service.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
            this.service.stopForeground(true);
        }
    }

    /**
     * Play and pause go straight to the service's playback controller but are dropped when no
     * service is attached or while a station is loading. Next and previous go to
     * RadioPlayerManager without those checks.
     */
    public final void onReceive(Context context, Intent intent) {
        RadioPlayerManager instance;
        switch (intent.getAction()) {
            case "radio_pause": {
                instance = RadioPlayerManager.InstanceHolder.getInstance();
                if (instance.service != null) {
                    SCRadioPlayerService radioService = instance.service;
                    // While loading is true, startRadio has stopped the queue and not yet set the
                    // new playlist, so the tap is ignored.
                    if (!radioService.loading) {
                        radioService.playback.pausePlayback();
                        return;
                    }
                    return;
                }
                return;
            }
            case "radio_next":
                RadioPlayerManager.InstanceHolder.getInstance().skipToNext();
                return;
            case "radio_play": {
                instance = RadioPlayerManager.InstanceHolder.getInstance();
                if (instance.service != null) {
                    SCRadioPlayerService radioService = instance.service;
                    if (!radioService.loading) {
                        radioService.playback.startPlayback();
                        return;
                    }
                    return;
                }
                return;
            }
            case "radio_prev":
                RadioPlayerManager.InstanceHolder.getInstance().skipToPrevious();
                return;
            // Stops the player, removes the notification and tells the UI through
            // RadioPlayerActions.radioPlayerCloseEvent that the player closed.
            case "radio_stop":
                RadioPlayerManager.InstanceHolder.getInstance().stop();
                cancel();
                LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(new Intent(RadioPlayerActions.radioPlayerCloseEvent));
                return;
            default:
                return;
        }
    }
}
