/*
 * Wraps one private SharedPreferences file for the app, opened from the application context,
 * behind a lazily created shared instance. Each put method opens an editor, writes one key and
 * commits synchronously. The get methods return the caller's default for a missing key, except
 * getLong, which always defaults to 0.
 */
package com.milelia.musicplayer.streamplayer.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private static PreferenceStore instance = null;
    public SharedPreferences prefs;

    public PreferenceStore() {
        Context applicationContext = HDApplication.getInstance().getApplicationContext();
        this.prefs = applicationContext.getSharedPreferences("io.hdapps.musi", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call. HDApplication must already have its instance by then, because the
     * constructor reads it.
     */
    public static PreferenceStore getInstance() {
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore();
        }
        return PreferenceStore.instance;
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public final String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public final int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    /**
     * The default is fixed at 0L, so a stored 0 and a missing key look the same.
     */
    public final long getLong(String key) {
        return this.prefs.getLong(key, 0L);
    }
}
