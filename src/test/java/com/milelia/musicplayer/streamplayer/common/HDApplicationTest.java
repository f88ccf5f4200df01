/*
 * Tests of HDApplication at start and across foreground and background. One test waits for the
 * remote config and parser script, then checks the launch count and launch time. The other moves
 * between screens, goes home and comes back. It checks that the stored times match their
 * timestamps and the logged analytics events. lastEvent finds the newest recorded event with a
 * given name.
 */
package com.milelia.musicplayer.streamplayer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.inhouse.RemoteConfigLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
        // The test waits on both values, so it does not pass when only one of them has been
        // loaded.
        Playing.await(device, () -> loader.parserScript != null && loader.store.config.settingMenu.hasBadge());
        // The count is 1 because the app has started exactly once in this test.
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
        // One second is longer than that 700 ms delay, so the pause has been reported by the time
        // of the reads.
        idle(1); // the process lifecycle reports the pause 700 ms after the last activity paused
        long foreground = prefs.getLong("TIME_IN_FOREGROUND");
        assertTrue(foreground > 0);
        // The stored foreground time must equal the difference of the two stored timestamps, and
        // the logged event must carry the same value.
        assertEquals(prefs.getLong("TIME_BEFORE_INTO_BACKGROUND") - prefs.getLong("TIME_AFTER_INTO_BACKGROUND"), foreground);
        assertEquals(foreground, lastEvent("time_in_foreground").getLong("time_in_foreground"));

        // Launching again ends the background stretch, and that stores and logs the background
        // time.
        device.launch();
        long background = prefs.getLong("TIME_IN_BACKGROUND");
        assertTrue(background > 0);
        assertEquals(prefs.getLong("TIME_AFTER_INTO_BACKGROUND") - prefs.getLong("TIME_BEFORE_INTO_BACKGROUND"), background);
        assertEquals(background, lastEvent("time_in_background").getLong("time_in_background"));
        // The background event also carries the app's deviceId.
        assertEquals(app.deviceId, lastEvent("time_in_background").getString("device_id"));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Bundle lastEvent(String name) {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).getEvents();
        // The scan goes from the end, so the newest event of that name wins over an earlier one.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return events.get(i).params;
            }
        }
        // The test fails when no event with that name was logged.
        throw new AssertionError("no event " + name);
    }
}
