package com.milelia.musicplayer.streamplayer.inhouse.storage;

import android.content.Context;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.inhouse.model.AppInfo;
import com.milelia.musicplayer.streamplayer.inhouse.store.AdManager;
import com.milelia.musicplayer.streamplayer.inhouse.store.ProStatus;

/**
 * What the app knows from its remote config and in-house services: the pro status, the in-house
 * ads, the config itself (defaults until setAppInfo) and the usage tracker.
 */
public final class LocalConfigStore {

    /**
     * Records app and playback use.
     */
    public static final class Tracker {

        /**
         * True once the first launch has recorded the install (the InitializeDate preference).
         */
        public boolean isAppInstalled() {
            return !HDApplication.getInstance().getPrefs().getString("InitializeDate", "").isEmpty();
        }

        /**
         * Records that a track was just played, as the app's last play time.
         */
        public void updatePlayedTrack() {
            HDApplication.getInstance().lastPlayTime = System.currentTimeMillis();
        }
    }

    public static final class Session {
        public final Tracker tracker = new Tracker();
    }

    public static final class Client {
        public Session session;
    }

    public final ProStatus proStatus = new ProStatus();
    public final AdManager adManager = new AdManager();
    public AppInfo config = new AppInfo();
    /**
     * The config's cross promotion, or null.
     */
    public AppInfo.CrossPromo crossPromo;
    public final Session state = new Session();
    public final Client client = new Client();

    public LocalConfigStore(Context context) {
        client.session = state;
    }

    /**
     * Takes the config downloaded by RemoteConfigLoader.
     */
    public void setAppInfo(AppInfo appInfo) {
        config = appInfo;
        crossPromo = appInfo.crossPromo;
        adManager.setAppInfo(appInfo);
    }
}
