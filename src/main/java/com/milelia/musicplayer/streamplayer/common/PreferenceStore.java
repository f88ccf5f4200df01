package com.milelia.musicplayer.streamplayer.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created holder of one SharedPreferences file. The file name is fixed, so every instance
 * reads and writes the same data.
 */
public final class PreferenceStore {
    private static PreferenceStore instance = null;
    public SharedPreferences prefs;

    public PreferenceStore() {
        Context applicationContext = HDApplication.getInstance().getApplicationContext();
        HDApplication.getInstance().getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("io.hdapps.musi", 0);
        this.prefs = sharedPreferences;
    }

    public static PreferenceStore getInstance() {
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore();
        }
        return PreferenceStore.instance;
    }

    public final void putString(String s, String s2) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(s, s2);
        // commit writes synchronously and blocks the caller until the file is saved. Each put is
        // its own write.
        edit.commit();
    }

    public final String getString(String s, String s2) {
        return this.prefs.getString(s, s2);
    }

    public final void putBoolean(String s, boolean b) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(s, b);
        edit.commit();
    }

    public final boolean getBoolean(String s, boolean b) {
        return this.prefs.getBoolean(s, b);
    }

    public final void putInt(String s, int n) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(s, n);
        edit.commit();
    }

    public final void putLong(String s, long n) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong(s, n);
        edit.commit();
    }

    public final int getInt(String s, int n) {
        return this.prefs.getInt(s, n);
    }

    /**
     * A missing key reads as 0.
     */
    public final long getLong(String s) {
        return this.prefs.getLong(s, 0L);
    }
}
