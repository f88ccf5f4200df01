package com.milelia.musicplayer.streamplayer.common;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.support.v4.content.LocalBroadcastManager;

import com.milelia.musicplayer.streamplayer.host.AppData;
import com.milelia.musicplayer.streamplayer.host.HostContextShadow;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Host part, not app code: Robolectric runs Test + the manifest's application class in its place.
 * Android starts the manifest's content providers before Application.onCreate; Robolectric starts
 * none and keeps library singletons from run to run, so this starts the lifecycle and Picasso
 * providers afresh. Robolectric's MediaPlayer needs media info for each data source: every stream
 * gets a three-minute track that prepares at once.
 */
public class TestHDApplication extends HDApplication {
    @Override
    public void onCreate() {
        HostContextShadow.reset();
        resetAppSingletons();
        AppData.restore(this);
        resetProcessLifecycle();
        new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
        set(Picasso.class, "singleton", null, null);
        new PicassoProvider().attachInfo(this, null);
        resetPlayerSingletons();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        super.onCreate();
    }

    private static void resetProcessLifecycle() {
        try {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, "mRegistry", owner, new LifecycleRegistry(owner));
        set(ProcessLifecycleOwner.class, "mStartedCounter", owner, 0);
        set(ProcessLifecycleOwner.class, "mResumedCounter", owner, 0);
        set(ProcessLifecycleOwner.class, "mPauseSent", owner, true);
        set(ProcessLifecycleOwner.class, "mStopSent", owner, true);
    }

    /**
     * A new process starts without the app's own singletons; Robolectric keeps them from the last
     * test, where the database ones still point at that test's application and files.
     */
    private static void resetAppSingletons() {
        String pkg = "com.milelia.musicplayer.streamplayer.";
        String[][] fields = {{"database.playlist.DatabaseConnection", "instance"},
                {"database.playlist.DatabaseConnection", "helper"}, {"database.playlist.DatabaseHelper", "instance"},
                {"database.playlist.DatabaseHelper", "listener"}, {"database.playlist.DatabaseFacade", "instance"},
                {"database.playlist.JsonSyncStore", "instance"}, {"backup.BackupManager", "instance"}};
        for (String[] f : fields) {
            try {
                set(Class.forName(pkg + f[0]), f[1], null, null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The local broadcasts of a new process reach none of the last test's receivers.
        set(LocalBroadcastManager.class, "mInstance", null, null);
    }

    /**
     * A new process starts with empty player singletons and no preference holder; Robolectric keeps
     * them from the last test, where they still hold that test's services and files.
     */
    private static void resetPlayerSingletons() {
        set(PlaybackController.Instance.class, "instance", null, new PlaybackController());
        set(RadioPlayerManager.InstanceHolder.class, "instance", null, new RadioPlayerManager());
        set(PreferenceStore.class, "instance", null, null);
    }

    /** Sets a private field (a static one when owner is null). */
    private static void set(Class<?> c, String name, Object owner, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
