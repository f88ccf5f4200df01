/*
 * Application singleton that wires process-wide services: it hands the app context to the playback
 * and radio controllers, lazily creates shared helpers, and watches screen on, off and
 * user-present broadcasts to pause playback on a locked screen and show a background-music
 * overlay. At start it runs remote loads when a network is available, bumps a launch counter and
 * records the launch time. A process lifecycle observer stores foreground and background
 * timestamps, logs time spent in each state to Firebase Analytics, and logs a background event
 * when playback happened long enough before the app was left.
 */
package com.milelia.musicplayer.streamplayer.common;

import android.app.Application;
import android.app.KeyguardManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.overlay.NotificationOverlay;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseFacade;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.inhouse.RemoteConfigLoader;
import com.milelia.musicplayer.streamplayer.inhouse.analytics.EventNames;
import com.milelia.musicplayer.streamplayer.inhouse.callbacks.LoadCallback;
import com.milelia.musicplayer.streamplayer.inhouse.store.AdManager;
import com.milelia.musicplayer.streamplayer.inhouse.store.ProStatus;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.screens.sleeptimer.helper.SleepTimerManager;
import com.milelia.musicplayer.streamplayer.utilities.AppService;
import com.milelia.musicplayer.streamplayer.utilities.AppUsageTimer;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

import java.util.ArrayList;

public class HDApplication extends Application {

    /**
     * Set in the constructor and again in onCreate, so getInstance returns the application as soon
     * as it exists.
     */
    private static HDApplication instance;

    private RemoteConfigLoader inHouseManager;
    private PreferenceStore prefs;
    private DatabaseFacade databaseHelper;
    public PlaylistDetailManager trackDatabase;
    private SleepTimerManager sleepTimerHelper;

    /**
     * In milliseconds, how much time must pass after lastPlayTime before
     * the background event is logged on pause.
     */
    public static long BACKGROUND_DELAY_MS = 3500L;

    /**
     * Set when the app resumes and cleared when it goes to the background; the floating player's
     * return-to-app loop retries while it is clear.
     */
    public boolean isResumed = false;

    /**
     * set to true on screen off/on, false once the user is present
     */
    public boolean isScreenOff = false;

    /**
     * true until the app first moves to the foreground
     */
    public boolean isFirstLaunch = true;

    public boolean isStartupDone = true;

    /**
     * Zero means no pending play; a positive millisecond time older than BACKGROUND_DELAY_MS at
     * pause triggers the background event and is then reset to 0.
     */
    public long lastPlayTime = 0;

    public AppUsageTimer appUtils;

    /**
     * ANDROID_ID read in onCreate; it stays null if that read is not reached or throws, and it is
     * sent with each analytics event.
     */
    public String deviceId;

    public HDApplication(){
        instance = this;
    }

    public static HDApplication getInstance() {
        return instance;
    }

    /**
     * Each getter below creates its object on the first call and returns the same one afterward;
     * nothing is created until first asked for.
     */
    public final DatabaseFacade getDatabaseHelper() {
        if(databaseHelper == null){
            databaseHelper = DatabaseFacade.getInstance();
        }
        return databaseHelper;
    }

    public final RemoteConfigLoader getInHouseManager() {
        if(inHouseManager == null){
            inHouseManager = new RemoteConfigLoader(getApplicationContext());
        }
        return inHouseManager;
    }

    public final PreferenceStore getPrefs(){
        if(prefs == null){
            prefs = new PreferenceStore();
        }
        return prefs;
    }

    public final SleepTimerManager getSleepTimerHelper() {
        if(sleepTimerHelper == null){
            sleepTimerHelper = new SleepTimerManager();
        }
        return sleepTimerHelper;
    }

    /**
     * Local broadcast that asks a receiver registered for PLAY_MUSIC_BROADCAST_RECEIVER to play
     * trackList from startPosition; shuffle is always sent as false.
     */
    public final void sendPlayBroadcast(ArrayList<HDTrackModel> trackList, int startPosition, String playFrom) {
        Intent intent = new Intent("PLAY_MUSIC_BROADCAST_RECEIVER");

        intent.putParcelableArrayListExtra("TRACK_LIST", trackList);
        intent.putExtra("PLAY_POSITION", startPosition);
        intent.putExtra("PLAY_SHUFFLE", false);
        intent.putExtra("PLAY_FROM", playFrom );
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Registers the observer whose resume and pause hooks track foreground and background time
        // for the whole process rather than a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

        // Gives the playback and radio controllers the application context, which outlives any
        // activity.
        PlaybackController.Instance.getInstance().context = getApplicationContext();
        RadioPlayerManager.InstanceHolder.getInstance().context = getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON); //Broadcast action: sent when the device wakes up and becomes interactive.
        filter.addAction(Intent.ACTION_SCREEN_OFF); //Broadcast action: sent when the device goes to sleep and becomes non-interactive.
        filter.addAction(Intent.ACTION_USER_PRESENT); //Broadcast action: Sent when the user is present after device wakes up

        // The receiver is anonymous and kept nowhere, so it stays registered for the life of the
        // process.
        getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean overlayShown;
                if (action.equals(Intent.ACTION_SCREEN_OFF) ||
                        action.equals(Intent.ACTION_SCREEN_ON) ||
                        action.equals(Intent.ACTION_USER_PRESENT)) {

                    if(action.equals(Intent.ACTION_USER_PRESENT)){
                        isScreenOff = false;
                    }
                    else {
                        isScreenOff = true;
                    }
                    // Pauses only when playback is running and isScreenLocked holds, which also
                    // counts a non-interactive screen as locked, so screen-off alone is enough.
                    if (HDApplication.isScreenLocked(getApplicationContext()) && PlaybackController.Instance.getInstance().isPlaying()) {
                        PlaybackController.Instance.getInstance().pause();

                        // show the "music in background" overlay unless disabled or not permitted
                        NotificationOverlay overlay = new NotificationOverlay(getApplicationContext());
                        // overlayShown ends up true only when the overlay view was actually added.
                        // Only then is the screen woken.
                        if (getInstance().getPrefs().getBoolean("DONT_SHOW_NOFITY_MUSIC_IN_BACKGROUND", false)) {
                            overlayShown = false;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && !Settings.canDrawOverlays(getInstance().getApplicationContext())) {
                            overlayShown = false;
                        } else {
                            overlay.view = overlay.inflater.inflate(R.layout.layout_bgnotification_wrapper, null, false);
                            overlay.button = (Button) overlay.view.findViewById(R.id.okButton);
                            overlay.checkBox = (CheckBox) overlay.view.findViewById(R.id.showCheckbox);
                            // Full-screen translucent window that keeps the screen on and takes no
                            // focus; from Android O overlays must use TYPE_APPLICATION_OVERLAY,
                            // older versions use TYPE_SYSTEM_ERROR.
                            overlay.layoutParams = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSLUCENT);
                            overlay.layoutParams.gravity = Gravity.CENTER;
                            overlay.button.setOnClickListener(new NotificationOverlay.OkClickListener(overlay));
                            // Adding the view shows the overlay at once; this runs only after the
                            // preference and overlay permission checks have passed.
                            overlay.windowManager.addView(overlay.view, overlay.layoutParams);
                            overlayShown = true;
                        }
                        if (overlayShown) {
                            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                            boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
                            // If the screen is off, a full wake lock with ACQUIRE_CAUSES_WAKEUP
                            // turns it on so the overlay is seen, and a partial lock keeps the CPU
                            // up; both time out after 5000 ms, so neither is released by hand.
                            if (!isScreenOn) {
                                PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MH24_SCREENLOCK");
                                wl.acquire(5000);
                                PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24_SCREENLOCK");
                                wl2.acquire(5000);
                            }
                        }
                    }
                }
            }
        }, filter);


        // The pro-status load runs only for non-pro users with a network; its callback marks the
        // user pro only when the load had no error and the stored IsProVersion preference already
        // reads true.
        if(!getInHouseManager().store.proStatus.isPro() && DeviceInfo.getInstance(getApplicationContext()).isNetworkAvailable()) {
            RemoteConfigLoader manager = getInHouseManager();
            LoadCallback callback = new LoadCallback() {
                @Override
                public void onLoaded(Error error) {
                    if (error == null && getPrefs().getBoolean("IsProVersion", false)) {
                        ProStatus proStatus = getInHouseManager().store.proStatus;

                        getInstance().getPrefs().putBoolean("IsProVersion", true);
                        proStatus.flags.isPro = true;
                    }
                }
            };
            new RemoteConfigLoader.ProStatusTask(manager, callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // The remote data load runs whenever a network is available, whatever the pro status, and
        // its result is ignored.
        if(DeviceInfo.getInstance(getApplicationContext()).isNetworkAvailable()) {
            RemoteConfigLoader manager = getInHouseManager();
            LoadCallback callback = new LoadCallback() {
                @Override
                public void onLoaded(Error error) {
                    //do nothing.
                }
            };
            new RemoteConfigLoader.DataLoadTask(manager, callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }


        // Counts launches, one per process start; e.g. a stored 4 becomes 5, and a missing value
        // is read as 0 and becomes 1.
        instance.getPrefs().putInt("RateLaunchAppCount", instance.getPrefs().getInt("RateLaunchAppCount", 0)+1);

        appUtils = new AppUsageTimer();
        // Usage timers are reset on every process start, and TIME_AT_LAUNCH takes the current
        // wall-clock time.
        AppUsageTimer.resetUsageTimers();
        if(appUtils != null) {
            instance.getPrefs().putLong("TIME_AT_LAUNCH", System.currentTimeMillis());
        }
        // Any exception here is swallowed, so a failing service start also leaves deviceId unset;
        // from Android O the service is not started here.
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getApplicationContext().startService(new Intent(getBaseContext(), AppService.class));
            }

            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception ignored){}
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed as soon as the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Observer for the process lifecycle; ON_RESUME and ON_PAUSE fire for the app as a whole and
     * reach these methods through the lifecycle adapter class.
     */
    public class AppLifecycleListener implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onMoveToForeground() {
            // app moved to foreground
            try {
                long now = System.currentTimeMillis();
                getInstance().getPrefs().putLong("TIME_AFTER_INTO_BACKGROUND", now);
                // The gap to the last background timestamp is the background time; e.g. left at
                // 1,000,000 and back at 1,060,000 gives 60,000 ms, stored as TIME_IN_BACKGROUND
                // and logged. A non-positive timestamp or gap logs nothing.
                long wentToBackgroundAt = getInstance().getPrefs().getLong("TIME_BEFORE_INTO_BACKGROUND");
                if (wentToBackgroundAt > 0 && now > 0) {
                    long inBackground = now - wentToBackgroundAt;
                    if (inBackground > 0) {

                        getInstance().getPrefs().putLong("TIME_IN_BACKGROUND", inBackground);

                        Bundle params = new Bundle();
                        params.putLong("time_in_background", inBackground);
                        params.putString("device_id", getInstance().deviceId);
                        params.putLong("time_track", System.currentTimeMillis());
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("time_in_background", params);
                    }
                }
            } catch (Exception ignored){}
            isResumed = true;
            // After the first launch each return calls getInHouseManager, which creates the loader
            // if none exists yet; the first resume only clears isFirstLaunch.
            if(!isFirstLaunch)
                getInHouseManager();
            if(isFirstLaunch)
                isFirstLaunch = false;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onMoveToBackground() {
            try {
                // app moved to background
                long now = System.currentTimeMillis();
                getInstance().getPrefs().putLong("TIME_BEFORE_INTO_BACKGROUND", now);

                // Mirrors the foreground case: the time since the last resume is stored as
                // TIME_IN_FOREGROUND and logged.
                long cameToForegroundAt = getInstance().getPrefs().getLong("TIME_AFTER_INTO_BACKGROUND");

                if (cameToForegroundAt > 0 && now > 0) {
                    long inForeground = now - cameToForegroundAt;
                    if (inForeground > 0) {


                        getInstance().getPrefs().putLong("TIME_IN_FOREGROUND", inForeground);

                        try {
                            Bundle params = new Bundle();
                            params.putLong("time_in_foreground", inForeground);
                            params.putString("device_id", getInstance().deviceId);
                            params.putLong("time_track", System.currentTimeMillis());
                            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("time_in_foreground", params);
                        } catch (Exception ignored){

                        }
                    }
                }
                // E.g. lastPlayTime 10,000 and a pause at 14,000 gives 4,000 > 3,500, so the event
                // is logged with the current ad type, or -1 when no ad is set; resetting
                // lastPlayTime to 0 keeps it from being logged again until a new play time is set.
                if(getInstance().lastPlayTime > 0 &&
                        System.currentTimeMillis() - getInstance().lastPlayTime > BACKGROUND_DELAY_MS) {
                    AdManager adManager = getInstance().getInHouseManager().store.adManager;
                    int ad_type = adManager.currentAd != null ? adManager.currentAd.type : -1;
                    String eventName = EventNames.BACKGROUND_EVENT;

                    try {
                        Bundle params = new Bundle();
                        params.putInt("type", ad_type);
                        params.putString("device_id", getInstance().deviceId);
                        params.putLong("time_track", System.currentTimeMillis());
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(eventName, params);
                    } catch (Exception ignore){

                    }
                    getInstance().lastPlayTime = 0;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            // Set again on resume: until then the player's return-to-app keeps asking.
            isResumed = false;
        }
    }

    /**
     * True when the keyguard restricts input, and otherwise when the screen is not interactive, so
     * a dark but unlocked screen also counts as locked.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (myKM.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isInteractive() : !powerManager.isScreenOn();
        }
    }
}
