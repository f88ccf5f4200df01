package com.milelia.musicplayer.streamplayer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.inhouse.RemoteConfigLoader;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HDApplicationTest {
    private final HDApplication app = HDApplication.getInstance();
    private final PreferenceStore prefs = app.getPrefs();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void startCountsTheLaunchAndLoadsTheRemoteConfigAndParser() {
        RemoteConfigLoader loader = app.getInHouseManager();
        Device device = new Device();
        for (int i = 0; i < 50 && (loader.parserScript == null || !loader.store.config.settingMenu.hasBadge()); i++) {
            device.settle();
        }
        assertEquals(1, prefs.getInt("RateLaunchAppCount", 0));
        assertTrue(prefs.getLong("TIME_AT_LAUNCH") > 0);
        assertTrue(loader.store.config.settingMenu.hasBadge());
        assertEquals("https://config-server.example/img/in-house-banner.png", loader.store.adManager.banner.imageUrl);
        assertTrue(loader.parserScript.contains("function parseYoutubeJSParser(input)"));
    }

    @Test
    public void timeInForegroundAndInBackgroundIsStoredAndLogged() {
        prefs.putBoolean("FirstTimeLaunchFBLogin", false);
        Device device = new Device();
        device.launch();
        device.tap("library");
        device.back();
        assertEquals(0, prefs.getLong("TIME_BEFORE_INTO_BACKGROUND")); // moving between screens is no pause
        device.home();
        idle(1); // the process lifecycle reports the pause 700 ms after the last activity paused
        long foreground = prefs.getLong("TIME_IN_FOREGROUND");
        assertTrue(foreground > 0);
        assertEquals(prefs.getLong("TIME_BEFORE_INTO_BACKGROUND") - prefs.getLong("TIME_AFTER_INTO_BACKGROUND"), foreground);
        assertEquals(foreground, lastEvent("time_in_foreground").getLong("time_in_foreground"));

        device.launch();
        long background = prefs.getLong("TIME_IN_BACKGROUND");
        assertTrue(background > 0);
        assertEquals(prefs.getLong("TIME_AFTER_INTO_BACKGROUND") - prefs.getLong("TIME_BEFORE_INTO_BACKGROUND"), background);
        assertEquals(background, lastEvent("time_in_background").getLong("time_in_background"));
        assertEquals(app.deviceId, lastEvent("time_in_background").getString("device_id"));
    }

    @Test
    public void screenOffWhilePlayingPausesAndShowsTheBackgroundNotice() {
        ShadowSettings.setCanDrawOverlays(true);
        Device device = new Device();
        device.launch(new Intent(app, TabBarActivity.class));
        ArrayList<HDTrackModel> tracks = new ArrayList<>();
        tracks.add(new HDTrackModel("vQ3kT9mLp2A", 214, "Paper Lanterns", "Mira Vale", "", ""));
        app.sendPlayBroadcast(tracks, 0, "Test");
        device.settle();
        assertTrue(PlaybackController.Instance.getInstance().isPlaying());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.settle();
        assertTrue(app.isScreenOff);
        assertFalse(PlaybackController.Instance.getInstance().isPlaying());
        View notice = notice();
        assertNotNull(notice);
        notice.findViewById(R.id.okButton).performClick();
        assertEquals(null, notice());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        device.settle();
        assertFalse(app.isScreenOff);
    }

    private View notice() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.okButton) != null) {
                return view;
            }
        }
        return null;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Bundle lastEvent(String name) {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).getEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return events.get(i).params;
            }
        }
        throw new AssertionError("no event " + name);
    }
}
