/*
 * Shows the video service's media notification with title, artist, artwork, play/pause and next
 * buttons, and turns its button broadcasts into playback commands. The constructor builds one
 * package-scoped broadcast PendingIntent per action and clears any notification under id 17.
 * updateNotification registers this receiver on first use, rebuilds and posts the notification,
 * and keeps the service in the foreground only while playing; state 4 cancels instead. Artwork
 * loads through Picasso and reposts the notification when ready. cancelNotification and the stop
 * action remove the notification, unregister the receiver and leave the foreground.
 */
package com.milelia.musicplayer.streamplayer.newplayer.notification;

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
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.service.VideoPlayService;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class NotificationController extends BroadcastReceiver
{

  private static String CHANNEL_ID = "video_channel_40404";
  /**
   * All five share request code 110 yet stay separate PendingIntents because their actions differ;
   * FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
   */
  private final PendingIntent nextIntent;
  private final PendingIntent pauseIntent;
  private final PendingIntent playIntent;
  private final PendingIntent previousIntent;
  private final PendingIntent stopIntent;
  NotificationManager notificationManager;
  RemoteViews remoteViews;
  /**
   * True between registration in updateNotification and cancelNotification; it prevents double
   * registration and stops a late artwork load from reposting a cancelled notification.
   */
  private boolean receiverRegistered;
  private VideoPlayService service;
  /**
   * Held in a field because Picasso keeps a Target only weakly; without this reference the target
   * could be collected before the bitmap arrives.
   */
  private Target bitmapTarget;

  public NotificationController(VideoPlayService service)
  {
    this.service = service;
    String packageName = this.service.getPackageName();
    pauseIntent = PendingIntent.getBroadcast(this.service, 110, new Intent("video_pause").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
    playIntent = PendingIntent.getBroadcast(this.service, 110, new Intent("video_play").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
    previousIntent = PendingIntent.getBroadcast(this.service, 110, new Intent("video_prev").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
    nextIntent = PendingIntent.getBroadcast(this.service, 110, new Intent("video_next").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
    stopIntent = PendingIntent.getBroadcast(this.service, 110, new Intent("video_stop").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
    notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
    // Clears any notification still posted under id 17 before this controller posts its own.
    notificationManager.cancel(17);
  }

  /**
   * Does nothing for null media; state 4 removes the notification and any other state posts it.
   */
  public final void updateNotification(MediaModel currentMedia, int playbackState)
  {
    if (currentMedia != null)
    {
      if (playbackState == 4)
      {
        cancelNotification();
      }
      else
      {
        if (!receiverRegistered)
        {
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction("video_next");
          intentFilter.addAction("video_pause");
          intentFilter.addAction("video_play");
          intentFilter.addAction("video_prev");
          intentFilter.addAction("video_stop");
          service.registerReceiver(this, intentFilter);
          receiverRegistered = true;
        }
        // States 2 and 0 count as playing: state 2 gives a pause button wired to pauseIntent, an
        // ongoing notification and a foreground service, while state 1 gives a play button, a
        // dismissible notification and stopForeground(false), which keeps the notification shown.
        boolean mediaPlaying = playbackState == 2 || playbackState == 0;
        Notification notification = null;

        if (currentMedia != null)
        {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
            // On Android O and later the channel is created once with low importance and no sound,
            // so repeated updates post silently.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (notificationChannel == null)
            {
              notificationChannel = new NotificationChannel(CHANNEL_ID, "MUSINOW", NotificationManager.IMPORTANCE_LOW);
              notificationChannel.setSound(null, null);
              notificationManager.createNotificationChannel(notificationChannel);
            }
          }

          // Swiping the notification away fires the stop action; tapping it opens TabBarActivity.
          NotificationCompat.Builder contentBuilder = new NotificationCompat.Builder(service, CHANNEL_ID)
              .setDeleteIntent(stopIntent)
              .setContentIntent(PendingIntent.getActivity(service, 110, new Intent(
                  HDApplication.getInstance().getApplicationContext(), TabBarActivity.class),
                  PendingIntent.FLAG_UPDATE_CURRENT))
              .setSmallIcon(R.mipmap.ic_launcher_statusbar);

          Context appContext = service;
          RemoteViews remoteViews = null;
          if (currentMedia != null)
          {
            // The RemoteViews object is reused across updates, so a bitmap set by an earlier
            // artwork load stays until a later load replaces it, and media without an artworkUrl
            // keeps the previous icon.
            if (this.remoteViews == null)
            {
              this.remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.layout_notification);
            }

            remoteViews = this.remoteViews;
            remoteViews.setTextViewText(R.id.tv_title, currentMedia.title);
            remoteViews.setTextViewText(R.id.tv_subtitle, currentMedia.artist);
            int playPauseDrawable = mediaPlaying ? R.drawable.quantum_ic_pause_grey600_36 : R.drawable.quantum_ic_play_arrow_grey600_36;
            PendingIntent playPauseIntent = mediaPlaying ? pauseIntent : playIntent;
            remoteViews.setImageViewResource(R.id.iv_play_pause, playPauseDrawable);
            remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, playPauseIntent);
            remoteViews.setImageViewResource(R.id.iv_next, R.drawable.quantum_ic_skip_next_grey600_36);
            remoteViews.setOnClickPendingIntent(R.id.iv_next, nextIntent);
            remoteViews.setImageViewResource(R.id.watermark, R.mipmap.music_watermark);
          }


          NotificationCompat.Builder builder = contentBuilder.setCustomContentView(remoteViews);
          String artworkUrl = currentMedia.artworkUrl;
          if (artworkUrl != null)
          {
            // Updates the notification icon once the artwork has been loaded
            bitmapTarget = new Target()
            {
              @Override
              public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
              {
                // The reposted notification reuses this update's builder, so it carries this
                // update's texts and ongoing flag. A notification cancelled meanwhile stays gone.
                if (bitmap != null && NotificationController.this.remoteViews != null && receiverRegistered)
                {
                  try
                  {
                    NotificationController.this.remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap);
                    notificationManager.notify(17, builder.build());

                  }
                  catch (Exception e)
                  {

                  }
                }
              }

              @Override
              public final void onBitmapFailed(Exception e, Drawable errorDrawable)
              {
              }

              @Override
              public final void onPrepareLoad(Drawable placeHolderDrawable)
              {
              }
            };
            // Each update starts a new load and replaces bitmapTarget, so this controller holds
            // only the latest target.
            Picasso.get().load(artworkUrl).into(bitmapTarget);
          }
          // Ongoing only while playing, so a paused notification can be swiped away, which sends
          // the stop action.
          builder.setOngoing(mediaPlaying);
          notification = builder.build();
        }
        if (notification != null)
        {
          // startForeground reuses id 17, so the posted notification becomes the foreground one
          // instead of a second entry.
          notificationManager.notify(17, notification);
          if (mediaPlaying)
          {
            service.startForeground(17, notification);
          }
          else
          {
            service.stopForeground(false);
          }
        }
      }
    }
  }

  /**
   * The notification is always cancelled, but unregistering and leaving the foreground happen only
   * while registered; unregisterReceiver throws IllegalArgumentException for a receiver that is
   * not registered, and that is ignored here.
   */
  public final void cancelNotification()
  {
    notificationManager.cancel(17);
    if (receiverRegistered)
    {
      receiverRegistered = false;
      try
      {
        service.unregisterReceiver(this);
      }
      catch (IllegalArgumentException e)
      {
      }
      // true also removes the foreground notification.
      service.stopForeground(true);
    }
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // An unknown action leaves -1, which matches no command below.
    int command = -1;
    switch (intent.getAction())
    {
      case "video_next":
        command = 0;
        break;
      case "video_play":
        command = 1;
        break;
      case "video_prev":
        command = 2;
        break;
      case "video_stop":
        command = 3;
        break;
      case "video_pause":
        command = 4;
        break;
    }

    switch (command)
    {
      case 0:
        // Next, play and previous are ignored while isScreenOff is true; stop and pause are always
        // handled.
        if (!HDApplication.getInstance().isScreenOff)
        {
          PlaybackController.Instance.getInstance().skipToNext();
        }
        break;
      case 1:
        if (!HDApplication.getInstance().isScreenOff)
        {
          PlaybackController.Instance.getInstance().play();
        }
        break;
      case 2:
        if (!HDApplication.getInstance().isScreenOff)
        {
          PlaybackController.Instance.getInstance().skipToPrevious();
        }
        break;
      case 3:
        // Stop hides the floating player, restores brightness when the battery-saving view is
        // shown, stops playback and cancels the notification, which also unregisters this
        // receiver.
        if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null)
        {
          FloatingPlayerController controller = PlaybackController.Instance.getInstance().getFloatingPlayer();
          if (controller.removeView.getVisibility() == View.VISIBLE)
          {
            controller.removeView.setVisibility(View.GONE);
          }

          if (controller.isSavingBatteryShown())
          {
            controller.restoreBrightness();
          }

          controller.hide();
          // Setting needsSetup makes the next play broadcast wire the floating player's views and
          // surface again.
          controller.needsSetup = true;
        }
        PlaybackController.Instance.getInstance().stop();
        cancelNotification();
        break;
      case 4:
        PlaybackController.Instance.getInstance().pause();
        break;
    }

  }

}
