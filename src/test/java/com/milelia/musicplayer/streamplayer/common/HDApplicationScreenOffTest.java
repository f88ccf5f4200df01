/*
 * Tests how HDApplication handles the screen turning off during playback. Playback pauses and a
 * notice window with an OK button and a checkbox appears, unless the box was ticked before. notice
 * finds that window among the app's own windows. screenOff marks the PowerManager non-interactive,
 * broadcasts ACTION_SCREEN_OFF and settles.
 */
package com.milelia.musicplayer.streamplayer.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HDApplicationScreenOffTest {
    /**
     * The notice is the window that holds okButton; the result is null when no window does.
     */
    private static View notice() {
        for (View window : Playing.windows()) {
            if (window.findViewById(R.id.okButton) != null) {
                return window;
            }
        }
        return null;
    }

    private static void screenOff(Device device) {
        Context app = RuntimeEnvironment.getApplication();
        // The power state is set before the broadcast, so it agrees with the screen-off event.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.settle();
    }

    @Test
    public void screenOffWhilePlayingPausesAndShowsTheBackgroundNotice() {
        HDApplication app = HDApplication.getInstance();
        Device device = Playing.tabBar(true);
        // Playing.play returns once the engine state is 0, so playback has started before the
        // screen goes off.
        Playing.play(device, 1, 0);
        assertTrue(PlaybackController.Instance.getInstance().isPlaying());

        screenOff(device);
        assertTrue(app.isScreenOff);
        assertFalse(PlaybackController.Instance.getInstance().isPlaying());
        View notice = notice();
        assertNotNull(notice);
        notice.findViewById(R.id.okButton).performClick();
        // Tapping OK removes the notice window.
        assertNull(notice());

        // ACTION_USER_PRESENT is what clears isScreenOff again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        device.settle();
        assertFalse(app.isScreenOff);
    }

    @Test
    public void theTickedBoxOfTheBackgroundNoticeOptsOutOfIt() {
        Device device = Playing.tabBar(true);
        Playing.play(device, 2, 0);
        screenOff(device);
        View notice = notice();
        ((CheckBox) notice.findViewById(R.id.showCheckbox)).setChecked(true);
        notice.findViewById(R.id.okButton).performClick();
        assertNull(notice());
        // Ticking the box and tapping OK stores the opt-out preference as true.
        assertTrue(HDApplication.getInstance().getPrefs().getBoolean("DONT_SHOW_NOFITY_MUSIC_IN_BACKGROUND", false));

        // Playback is restarted and the test waits for state 0 again, so the second screen-off
        // also happens during playback.
        PlaybackController.Instance.getInstance().play();
        Playing.await(device, () -> Playing.state() == 0);
        screenOff(device);
        // The opt-out stops only the notice: playback still pauses.
        assertEquals(1, Playing.state()); // paused, with no notice
        assertNull(notice());
    }
}
