/*
 * Tests the sleep timer screen on Robolectric's main looper clock: idle advances simulated time,
 * so the countdown and its stop of playback can be checked without waiting. open launches the
 * screen anew each time and stores it in screen, which countDown reads. So open must be called
 * again after device.back before the timer is read. The tests cover a full run that pauses
 * playback, pause, resume and reset across reopening, and the text style of the pickers.
 */
package com.milelia.musicplayer.streamplayer.screens.sleeptimer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerActivityTest {
    private final HDApplication app = HDApplication.getInstance();
    /**
     * Replaced in the first test by a tab bar device with playback. JUnit makes a new instance per
     * test, so each test starts from its own Device.
     */
    private Device device = new Device();
    private Activity screen;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void aOneMinuteTimerCountsDownWhileTheScreenIsClosedAndPausesPlaybackAtZero() {
        device = Playing.tabBar(true);
        Playing.play(device, 1, 0);
        assertTrue(PlaybackController.Instance.getInstance().isPlaying());

        startOneMinute();
        idle(10);
        // Starting from 60 seconds, 10 idle seconds should leave about 50; the pattern accepts 45
        // to 50 as slack.
        assertTrue(countDown(), countDown().matches("00:00:(4[5-9]|50)"));
        device.back();
        idle(20);
        open();
        // Thirty seconds have passed in all, twenty of them while the screen was closed, so 25 to
        // 30 remain and playback still runs.
        assertTrue(countDown(), countDown().matches("00:00:(2[5-9]|30)"));
        assertTrue(PlaybackController.Instance.getInstance().isPlaying());
        // 31 more seconds take the total to 61, past zero, which pauses playback and returns the
        // screen to its start layout.
        idle(31);
        assertFalse(PlaybackController.Instance.getInstance().isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutStartCountDown).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutResetCountDown).getVisibility());
    }

    @Test
    public void pauseKeepsTheTimeAlsoWhenReopenedResumeGoesOnAndResetClearsIt() {
        startOneMinute();
        idle(5);
        device.tap("ripPauseCountDown");
        String paused = countDown();
        idle(10);
        // Ten idle seconds change nothing while paused, and reopening the screen shows the same
        // value.
        assertEquals(paused, countDown());
        device.back();
        open();
        assertEquals(paused, countDown());
        device.tap("ripResumeCountDown");
        idle(5);
        // String comparison works as time order because the text keeps fixed-width two-digit
        // fields.
        assertTrue(countDown().compareTo(paused) < 0);
        device.tap("ripResetCountDown");
        device.back();
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutStartCountDown).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutResetCountDown).getVisibility());
    }

    @Test
    public void thePickersShowTheirValueInTheTimersSizeAndColor() {
        open();
        NumberPicker minutes = screen.findViewById(R.id.npSleepMin);
        EditText value = null;
        for (int i = 0; i < minutes.getChildCount(); i++) {
            // Keeps the last EditText child, the field that shows the picker's value.
            value = minutes.getChildAt(i) instanceof EditText ? (EditText) minutes.getChildAt(i) : value;
        }
        // Delta 0: the text size must match the dimension exactly.
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.textSizePickerSleepTimer), value.getTextSize(), 0);
        assertEquals(ContextCompat.getColor(screen, R.color.textColorSecondary), value.getCurrentTextColor());
    }

    private void open() {
        screen = device.launch(new Intent(app, SleepTimerActivity.class));
    }

    private void startOneMinute() {
        open();
        ((NumberPicker) screen.findViewById(R.id.npSleepHrs)).setValue(0);
        ((NumberPicker) screen.findViewById(R.id.npSleepMin)).setValue(1);
        device.tap("ripStartCountDown");
    }

    private String countDown() {
        return ((TextView) screen.findViewById(R.id.tvTimerCountDown)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by this many seconds and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
