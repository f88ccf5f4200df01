/*
 * Robolectric tests that drive the list player end to end through the Playing and Device helpers.
 * The first test starts a list and checks the floating player window, the media player's data
 * source and whether it is playing. The second stops VideoPlayService and checks that it released
 * its media player and shut down its poller. The third test passes false to Playing.tabBar and is
 * the one without overlay permission: the play request opens a sheet, the sheet opens the system
 * settings screen, and the granted permission then shows the player.
 */
package com.milelia.musicplayer.streamplayer.newplayer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.newplayer.poller.PlaybackPoller;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.service.VideoPlayService;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BaseMusicActivityTest {
    @Test
    public void aPlayedListStreamsFromTheTappedTrackIntoTheExpandedFloatingPlayer() throws Exception {
        Device device = Playing.tabBar(true);
        // The expected texts below follow a three-track list started at index 1. The current track
        // is Summer Static, then Glass Balloon, then the list wraps to Paper Lanterns. The
        // notification test starts the same list at index 0 and shows Paper Lanterns.
        FloatingPlayerController player = Playing.play(device, 3, 1);
        assertTrue(Playing.windows().contains(player.floatingView));
        assertEquals(View.VISIBLE, player.expandedView.getVisibility());
        String text = Views.text(player.floatingView);
        // The window's text is read in layout order: the control labels, then the current title
        // and artist, then the line naming the source list.
        assertTrue(text, text.startsWith("Minimize\nOpen app\nBattery\nQuality\nSummer Static\nThe Sundays Club\nPlaying from Test list\n"));
        // up next: the rest of the list after the tapped track, then from its start
        assertTrue(text, text.contains("Glass Balloon\nLena Hart\n03:07\nRemove\nPaper Lanterns\nMira Vale\n03:34\n"));
        // Comparing DataSource values checks exactly what was set on the shadowed MediaPlayer, not
        // just a string built from it.
        assertEquals(DataSource.toDataSource("https://www.youtube.com/media/Hx7nB2cRw5E-medium.mp4"),
                shadowOf(Playing.mediaPlayer()).getDataSource());
        assertTrue(Playing.mediaPlayer().isPlaying());
    }

    @Test
    public void aStoppedServiceReleasesItsPlayerAndEndsItsPoller() throws Exception {
        Device device = Playing.tabBar(true);
        Playing.play(device, 2, 0);
        // The service is captured before the stop so its poller field can still be read after the
        // service has been torn down.
        VideoPlayService service = PlaybackController.Instance.getInstance().service;
        RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), VideoPlayService.class));
        assertNull(Playing.mediaPlayer());
        // setAccessible lets the test read the poller field whatever its access. A shut-down
        // scheduler, together with the null media player above, shows that teardown ended both.
        Field poller = VideoPlayService.class.getDeclaredField("poller");
        poller.setAccessible(true);
        assertTrue(((PlaybackPoller) poller.get(service)).scheduler.isShutdown());
    }

    @Test
    public void withoutOverlayPermissionTheSheetAsksForItAndTheGrantShowsThePlayer() {
        Device device = Playing.tabBar(false);
        Activity tabBar = device.top();
        // Without overlay permission this broadcast must open ActionSheetActivity instead of
        // attaching the floating player, as the next two assertions check.
        HDApplication.getInstance().sendPlayBroadcast(Playing.tracks(2), 0, "Test list");
        device.settle();
        assertEquals(ActionSheetActivity.class, device.top().getClass());
        assertFalse(PlaybackController.Instance.getInstance().getFloatingPlayer().attached);

        device.top().findViewById(R.id.ripOpenSetting).performClick();
        // The settings button must start the overlay-permission screen for a result, with request
        // code 2016. The result is later delivered to the tab bar, which is back on top once the
        // sheet closes.
        ShadowActivity.IntentForResult settings = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(2016, settings.requestCode);
        device.settle();
        assertSame(tabBar, device.top());

        // in the system's settings the user allows the overlay, then comes back
        ShadowSettings.setCanDrawOverlays(true);
        // The result code sent is RESULT_CANCELED. The player still appearing shows that the tab
        // bar rechecks the permission itself rather than going by the result code.
        shadowOf(tabBar).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        device.settle();
        assertTrue(Playing.windows().contains(PlaybackController.Instance.getInstance().getFloatingPlayer().floatingView));
    }
}
