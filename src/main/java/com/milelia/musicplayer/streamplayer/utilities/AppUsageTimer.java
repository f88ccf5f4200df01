package com.milelia.musicplayer.streamplayer.utilities;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.PreferenceStore;

/**
 * The foreground and background times HDApplication measures per process.
 */
public final class AppUsageTimer {

    /**
     * Clears the stamps and spans left by an earlier process, so the time the app was not running
     * is not counted as time in the background.
     */
    public static void resetUsageTimers() {
        PreferenceStore prefs = HDApplication.getInstance().getPrefs();
        prefs.putLong("TIME_BEFORE_INTO_BACKGROUND", 0L);
        prefs.putLong("TIME_AFTER_INTO_BACKGROUND", 0L);
        prefs.putLong("TIME_IN_BACKGROUND", 0L);
        prefs.putLong("TIME_IN_FOREGROUND", 0L);
    }
}
