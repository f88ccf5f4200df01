/*
 * Checks that dropping the minimized floating player on the resize target opens
 * ResizePlayerActivity and takes the player window off screen. It also checks that Apply saves the
 * chosen size to the preferences, closes the screen and puts the window back at the new width.
 */
package com.milelia.musicplayer.streamplayer.screens.resizeplayer.ui;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.widget.SeekBar;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizePlayerActivityTest {
    @Test
    public void droppedOnResizeTheScreenHidesThePlayerAndApplyStoresTheSizeThePlayerTakes() {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        device.tap(player.floatingView.findViewById(R.id.flMinimize));
        Point screen = new Point();
        player.windowManager.getDefaultDisplay().getSize(screen);
        // The x argument centres the player across the screen: a 1080px screen and a 300px player
        // give 390.
        Playing.dragWindow(player, (screen.x - player.floatingView.getWidth()) / 2, 0, 250);
        device.settle();
        assertEquals(ResizePlayerActivity.class, device.top().getClass());
        assertFalse(Playing.windows().contains(player.floatingView));

        ((SeekBar) device.top().findViewById(R.id.slider)).setProgress(40);
        device.tap("btnApply");
        // The expected width is the slider value plus the mini view width divided by 1.6 and
        // truncated; with a 320px dimension that is 40 + 200 = 240.
        int width = 40 + (int) (device.top().getResources().getDimensionPixelSize(R.dimen.mini_floating_view_width) / 1.6f);
        assertEquals(width, HDApplication.getInstance().getPrefs().getInt("FLOATING_PLAYER_WIDTH", 0));
        // Height keeps a 16:10 ratio with integer division, so a width of 240 gives 150.
        assertEquals(width * 10 / 16, HDApplication.getInstance().getPrefs().getInt("FLOATING_PLAYER_HEIGHT", 0));
        assertFalse(device.top() instanceof ResizePlayerActivity);
        assertTrue(Playing.windows().contains(player.floatingView));
        assertEquals(width, player.layoutParams.width);
    }
}
