/*
 * Checks that battery saving in the floating player asks for permission to write system settings,
 * dims the screen once that is granted, and that the panel's slider restores the settings stored
 * before. The test seeds brightness, brightness mode and screen timeout, then denies the
 * permission. It opens the setting screen from the player and grants the permission while that
 * screen waits on the system's settings page. Finally it feeds back the result.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import static android.provider.Settings.System.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BatterySettingActivityTest {
    /**
     * Sets the write-settings app op for this app's uid and package in the shadow AppOpsManager,
     * so a permission check through that op gets the chosen answer; MODE_ERRORED stands for a
     * refusal.
     */
    private static void allowWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static ContentResolver settings() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void batterySavingAsksToWriteSettingsDimsTheScreenAndTheSliderPutsItBack() {
        putInt(settings(), SCREEN_BRIGHTNESS, 200);
        putInt(settings(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        putInt(settings(), SCREEN_OFF_TIMEOUT, 60000);
        allowWriteSettings(false);
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        device.tap(player.floatingView.findViewById(R.id.flBattery));
        Activity screen = device.top();
        assertEquals(BatterySettingActivity.class, screen.getClass());
        shadowOf((View) screen.findViewById(R.id.btnEnable)).checkedPerformClick();
        ShadowActivity.IntentForResult ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());
        allowWriteSettings(true); // the user allows it in the system's settings and comes back
        // The result comes back as RESULT_CANCELED, yet saving still starts, so the screen goes by
        // the permission it now holds rather than by the result code.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        device.settle();
        assertTrue(screen.isFinishing());
        assertTrue(player.isSavingBatteryShown());
        assertEquals(10, getInt(settings(), SCREEN_BRIGHTNESS, -1));
        assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL, getInt(settings(), SCREEN_BRIGHTNESS_MODE, -1));

        SeekBar slider = player.floatingView.findViewById(R.id.sbSlider);
        // Moving the slider to its maximum ends saving and puts back 200, automatic mode and 60000
        // ms, the values seeded at the start.
        slider.setProgress(slider.getMax());
        assertFalse(player.isSavingBatteryShown());
        assertEquals(200, getInt(settings(), SCREEN_BRIGHTNESS, -1));
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, getInt(settings(), SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(60000, getInt(settings(), SCREEN_OFF_TIMEOUT, -1));
    }
}
