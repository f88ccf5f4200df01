/*
 * The top control bar of the full-screen floating player, with four buttons: minimise to the
 * floating form, return to the app, battery saving and stream settings. Return-to-app moves the
 * app's task to the front, then tries again every 300 ms on this view's handler until the
 * application reports itself resumed. The battery button enters immersive mode when writing system
 * settings is allowed; otherwise it opens BatterySettingActivity so the user can grant that. Both
 * static helpers act on the floating player through the PlaybackController singleton.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.screens.streamingsetting.ui.StreamingSettingActivity;

public class TopControllView extends RelativeLayout{
    private View rootView;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds this
     * view.
     */
    private Handler handler = new Handler();
    private Runnable taskCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Until the app has resumed, it is brought to the front again every 300 ms; the loop
            // ends once it has. Removing before posting keeps at most one run pending.
            if (!HDApplication.getInstance().isResumed) {
                bringAppToFront();
                handler.removeCallbacks(taskCheckRunnable);
                handler.postDelayed(taskCheckRunnable, 300);
            } else {
                handler.removeCallbacks(taskCheckRunnable);
            }
        }
    };

    public TopControllView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public TopControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public TopControllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    //Views
    private View resolutionButton;
    private View minimizeButton;
    private View returnAppButton;
    private View batteryButton;

    private void initViews(){
        rootView = inflater.inflate(R.layout.layout_floating_player_top_controll_view, this, true);
        minimizeButton = rootView.findViewById(R.id.flMinimize);
        minimizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the floating form only while the player is attached; otherwise the
                // tap does nothing.
                if (PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                    PlaybackController.Instance
                            .getInstance()
                            .getFloatingPlayer()
                            .showFloatingPlayer();
                }
            }
        });

        returnAppButton = rootView.findViewById(R.id.flReturnApp);
        returnAppButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first bring-to-front runs at once, and the runnable checks again after 300
                // ms. Removing callbacks before posting means repeated taps still leave at most
                // one pending check.
                bringAppToFront();
                handler.removeCallbacks(taskCheckRunnable);
                handler.postDelayed(taskCheckRunnable, 300);
            }
        });

        batteryButton = rootView.findViewById(R.id.flBattery);
        batteryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 the first test short-circuits, so canWrite is never called and
                // immersive mode starts directly. The else branch is reached only on M or later
                // without permission, so its version check always passes there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
                    PlaybackController.Instance.getInstance().getFloatingPlayer().enterImmersive();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getContext())) {
                            Intent intent = new Intent(getContext(), BatterySettingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // Starts the activity through a PendingIntent with request code 2
                                // and NEW_TASK, because this view's context may not be an
                                // activity. The player shrinks to its floating form only if send
                                // succeeds.
                                PendingIntent.getActivity(getContext(), 2, intent, 0).send();
                                PlaybackController.Instance.getInstance().getFloatingPlayer().showFloatingPlayer();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        resolutionButton = rootView.findViewById(R.id.flResolution);
        resolutionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openStreamingSettings();
            }
        });
    }

    /**
     * Searches this app's tasks for one whose base activity belongs to this package and moves the
     * first match to the front. If none matches, it sends the package's launch intent as a new
     * task. On every path the floating player then switches to its floating form.
     */
    public static void bringAppToFront() {
        ActivityManager am = (ActivityManager) HDApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppRunning = false;
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName baseActivity = task.getTaskInfo().baseIntent.getComponent();
            if (baseActivity.getPackageName().equals(HDApplication.getInstance().getPackageName())) {
                isAppRunning = true;
                task.moveToFront();
                break;
            }
        }
        if (!isAppRunning) {
            Intent intent = HDApplication.getInstance().getPackageManager().getLaunchIntentForPackage(HDApplication.getInstance().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Request code 1 keeps this PendingIntent separate from the one the battery button
                // sends with code 2.
                PendingIntent.getActivity(HDApplication.getInstance(), 1, intent, 0).send();
            } catch (PendingIntent.CanceledException e) {
                Log.e("FloatingPlayer", e.getMessage());
            }
        }
        PlaybackController.Instance.getInstance().getFloatingPlayer().showFloatingPlayer();
    }

    /**
     * Shrinks an attached player to floating form first, then starts StreamingSettingActivity from
     * the application context. That context is not an activity, so NEW_TASK is needed.
     */
    static void openStreamingSettings() {
        PlaybackController.Instance.getInstance().getFloatingPlayer();
        if (PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
            PlaybackController.Instance.getInstance().getFloatingPlayer().showFloatingPlayer();
        }
        Intent intent = new Intent(HDApplication.getInstance().getApplicationContext(), StreamingSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HDApplication.getInstance().getApplicationContext().startActivity(intent);
    }
}
