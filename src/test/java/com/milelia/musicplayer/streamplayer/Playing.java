package com.milelia.musicplayer.streamplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test help for the players: the tab bar with its services, lists of catalogue tracks, the overlay windows. */
public final class Playing {
    /** Pop tracks of the stand-in's catalogue: id, title, artist, seconds. */
    private static final String[] POP = {"vQ3kT9mLp2A|Paper Lanterns|Mira Vale|214", "Hx7nB2cRw5E|Summer Static|The Sundays Club|198",
            "Lp4sD8fGh1K|Glass Balloon|Lena Hart|187", "Zt6yU3iOp9Q|Postcard Hearts|Mira Vale|232", "Cb1mN5vXz8W|Neon Holiday|The Sundays Club|205"};

    private Playing() {
    }

    public static ArrayList<HDTrackModel> tracks(int count) {
        ArrayList<HDTrackModel> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String[] t = POP[i].split("\\|");
            tracks.add(new HDTrackModel(t[0], Long.parseLong(t[3]), t[1], t[2], "https://www.youtube.com/img/" + t[0] + ".png", ""));
        }
        return tracks;
    }

    /** Opens the tab bar (which starts the services) once the app has its stream parser script. */
    public static Device tabBar(boolean overlayPermission) {
        try {
            StandIn.ensureRunning();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        Device device = new Device();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class));
        await(device, () -> HDApplication.getInstance().getInHouseManager().parserScript != null);
        return device;
    }

    /** Plays count catalogue tracks from position, as a list screen does, until the first one plays. */
    public static FloatingPlayerController play(Device device, int count, int position) {
        HDApplication.getInstance().sendPlayBroadcast(tracks(count), position, "Test list");
        await(device, () -> state() == 0);
        return PlaybackController.Instance.getInstance().getFloatingPlayer();
    }

    public static int state() {
        PlaybackController controller = PlaybackController.Instance.getInstance();
        return controller.service == null ? -1 : controller.service.engine.getEngineState();
    }

    public static String title() {
        return PlaybackController.Instance.getInstance().getCurrentModel().title;
    }

    /** Runs the app until done holds (60 s at most: network work may outlast many settles). */
    public static void await(Device device, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            device.settle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The views the app has put on the screen as windows of their own. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    /** A finger on the small window, held for holdMillis, moves its corner to x, y and lifts. */
    public static void dragWindow(FloatingPlayerController player, int x, int y, long holdMillis) {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) player.floatingView.getLayoutParams();
        int toX = x - at.x + 20;
        int toY = y - at.y + 20;
        long down = SystemClock.uptimeMillis();
        player.playerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            player.playerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, toX, toY, 0));
        }
    }

    /** The video service's media player, or null. */
    public static MediaPlayer mediaPlayer() throws ReflectiveOperationException {
        Object engine = PlaybackController.Instance.getInstance().service.engine.engine;
        Field field = engine.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(engine);
    }
}
