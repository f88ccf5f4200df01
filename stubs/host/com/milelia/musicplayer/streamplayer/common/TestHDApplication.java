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
        resetPicasso();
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
            ((AtomicBoolean) field(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized")
                    .get(null)).set(false);
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            field(ProcessLifecycleOwner.class, "mRegistry").set(owner, new LifecycleRegistry(owner));
            field(ProcessLifecycleOwner.class, "mStartedCounter").setInt(owner, 0);
            field(ProcessLifecycleOwner.class, "mResumedCounter").setInt(owner, 0);
            field(ProcessLifecycleOwner.class, "mPauseSent").setBoolean(owner, true);
            field(ProcessLifecycleOwner.class, "mStopSent").setBoolean(owner, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        try {
            for (String[] f : fields) {
                field(Class.forName(pkg + f[0]), f[1]).set(null, null);
            }
            // The local broadcasts of a new process reach none of the last test's receivers.
            field(LocalBroadcastManager.class, "mInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resetPicasso() {
        try {
            field(Picasso.class, "singleton").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process starts with empty player singletons and no preference holder; Robolectric keeps
     * them from the last test, where they still hold that test's services and files.
     */
    private static void resetPlayerSingletons() {
        try {
            field(PlaybackController.Instance.class, "instance").set(null, new PlaybackController());
            field(RadioPlayerManager.InstanceHolder.class, "instance").set(null, new RadioPlayerManager());
            field(PreferenceStore.class, "instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
