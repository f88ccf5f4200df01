/*
 * Connects the activity to the shared video and radio playback services and turns play broadcasts
 * into a new playlist. onCreate starts and binds each service only while its singleton holds none.
 * The connection callbacks write the bound service into that singleton, or clear it on disconnect.
 * A local broadcast with action PLAY_MUSIC_BROADCAST_RECEIVER carries tracks, a start position and
 * an origin. With overlay permission the receiver readies and shows the floating player and loads
 * the playlist; without it, it opens the overlay permission sheet, and onDestroy unregisters the
 * receiver and unbinds only the connections this instance made.
 */
package com.milelia.musicplayer.streamplayer.newplayer.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.OverlayPermissionCallback;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.PlayerView;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.service.VideoPlayService;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.radioplayer.SCRadioPlayerService;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.OverlayPermissionSheet;

import java.util.ArrayList;

public class BaseMusicActivity extends BaseActivity 
{

  /**
   * Runs on the main thread for each matching local broadcast and reads the service and floating
   * player from the singletons at that moment, so a broadcast sent before the video service
   * connects shows the floating player but loads no playlist.
   */
  private BroadcastReceiver musicReceiver = new BroadcastReceiver()
      {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
          // compareTo returning 0 means the action equals the string exactly.
          if (intent.getAction().compareTo("PLAY_MUSIC_BROADCAST_RECEIVER") == 0)
          {
            BaseActivity activity = BaseMusicActivity.this;
            ArrayList<HDTrackModel> tracks = intent.getParcelableArrayListExtra("TRACK_LIST");
            // A missing PLAY_POSITION falls back to the first track, index 0.
            int playPosition = intent.getIntExtra("PLAY_POSITION", 0);
            intent.getBooleanExtra("PLAY_SHUFFLE", false);
            String entryOrigin = intent.getStringExtra("PLAY_FROM");
            // Before Android M overlay permission is granted at install, so the check
            // short-circuits to true; from M on it asks Settings at each broadcast.
            boolean canDrawOverlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity.getApplicationContext());
            if (canDrawOverlay)
            {
              if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null)
              {
                FloatingPlayerController floatingPlayerController = PlaybackController.Instance.getInstance().getFloatingPlayer();
                // needsSetup marks a floating player that still needs its views and video surface
                // wired. It is cleared here, so this setup runs once until the notification's stop
                // action sets it true again.
                if (floatingPlayerController.needsSetup)
                {
                  if (floatingPlayerController.floatingView == null)
                  {
                    // attachToWindow sets the controller's context before building the views;
                    // initViews alone would run without it.
                    floatingPlayerController.attachToWindow();
                  }
                  
                  // Hands the floating player's video container to the playback engine so video
                  // renders inside the floating window; this is skipped when the video service is
                  // not bound yet, and because needsSetup is cleared anyway, the container is not
                  // handed over on later broadcasts until stop sets the flag again.
                  if (floatingPlayerController.playerView != null)
                  {
                    PlayerView playerView = floatingPlayerController.playerView;
                    PlaybackController playbackController = PlaybackController.Instance.getInstance();
                    ViewGroup videoViewContainer = playerView.videoViewContainer;
                    if (playbackController.service != null)
                    {
                      playbackController.service.playback.player.engine.setVideoContainer(videoViewContainer);
                    }
                  }
                  
                  floatingPlayerController.needsSetup = false;
                }
                
                // attached keeps the view from being added to the WindowManager twice, which would
                // throw; once it is added, later broadcasts only replace the playlist.
                if (!floatingPlayerController.attached)
                {
                  floatingPlayerController.windowManager.addView(floatingPlayerController.floatingView, floatingPlayerController.layoutParams);
                  floatingPlayerController.showExpandedPlayer();
                  floatingPlayerController.attached = true;
                }
              }
              
              PlaybackController playbackController = PlaybackController.Instance.getInstance();
              if (playbackController.service != null)
              {
                ArrayList<MediaModel> models = new ArrayList<>();
                // The models keep the broadcast's track order, so PLAY_POSITION indexes the same
                // list; with three tracks and PLAY_POSITION 2 it points at the third.
                for (HDTrackModel model : tracks)
                {
                  models.add(PlaybackController.createMediaModel(model, entryOrigin));
                }
                playbackController.service.playback.player.setPlaylist(models, playPosition, 0);
              }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity.getApplicationContext()))
            {
              // Reached on Android M or later without overlay permission; the sheet is launched
              // through the application context and nothing is played.
              OverlayPermissionSheet actionSheet = new OverlayPermissionSheet();
              actionSheet.listener = new OverlayPermissionCallback(activity);
              ActionSheetActivity.ActionSheetLauncher.launch(activity.getApplicationContext(), actionSheet);
            }
          }
        }
      };
  /**
   * Set only when onCreate bound the matching service; null means a service was already present,
   * and onDestroy then skips unbinding.
   */
  private ServiceConnection videoConnection;
  private ServiceConnection radioConnection;
  private Intent videoIntent;
  private Intent radioIntent;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // startService keeps the service alive after this activity unbinds, while bindService supplies
    // the LocalBinder that the connection stores in the singleton.
    if (PlaybackController.Instance.getInstance().service == null)
    {
      videoIntent = new Intent(this, VideoPlayService.class);
      startService(videoIntent);
      videoConnection = new VideoServiceConnection();
      bindService(videoIntent, videoConnection, Context.BIND_AUTO_CREATE);
    }

    if (RadioPlayerManager.InstanceHolder.getInstance().service == null)
    {
      radioIntent = new Intent(this, SCRadioPlayerService.class);
      startService(radioIntent);
      radioConnection = new RadioServiceConnection();
      bindService(radioIntent, radioConnection, Context.BIND_AUTO_CREATE);
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // Registered on the application's LocalBroadcastManager before super.onCreate, so play
    // broadcasts reach this activity from then until onDestroy.
    LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).registerReceiver(musicReceiver, new IntentFilter("PLAY_MUSIC_BROADCAST_RECEIVER"));
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onDestroy()
  {
    if (musicReceiver != null)
    {
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(musicReceiver);
    }

    if (videoConnection != null)
    {
      unbindService(videoConnection);
    }

    if (radioConnection != null)
    {
      unbindService(radioConnection);
    }

    super.onDestroy();
  }

  /**
   * Publishing the service on the singleton is what lets the play receiver and other code reach
   * the player; a disconnect clears it, so the next onCreate starts and binds again.
   */
  private final class VideoServiceConnection implements ServiceConnection
  {
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      PlaybackController.Instance.getInstance().service = ((VideoPlayService.LocalBinder)service).service;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      PlaybackController.Instance.getInstance().service = null;
    }
  }

  /**
   * Same pattern for the radio service and its manager singleton.
   */
  private final class RadioServiceConnection implements ServiceConnection
  {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      RadioPlayerManager.InstanceHolder.getInstance().service = ((SCRadioPlayerService.LocalBinder)service).service;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      RadioPlayerManager.InstanceHolder.getInstance().service = null;
    }
  }
}
