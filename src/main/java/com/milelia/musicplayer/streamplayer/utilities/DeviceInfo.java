package com.milelia.musicplayer.streamplayer.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Facts about the device: screen width and orientation, network state and the installed version.
 * The screen values are static and are refreshed by init, which getInstance also calls.
 */
public final class DeviceInfo {
    private static DeviceInfo instance;

    /**
     * The text last searched for; kept for the search screens.
     */
    public static String defaultText = "";

    private static int screenWidth;
    private static int displayMode;

    private Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        init(context);
        return instance;
    }

    /**
     * Reads the current screen metrics, so a rotation gives a new width and display mode.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        displayMode = context.getResources().getConfiguration().orientation;
    }

    /**
     * Screen width in pixels, as of the last init.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * The screen orientation (Configuration.ORIENTATION_*), as of the last init.
     */
    public static int getDisplayMode() {
        return displayMode;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The versionCode of the installed app, or 0 if the package cannot be read.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
