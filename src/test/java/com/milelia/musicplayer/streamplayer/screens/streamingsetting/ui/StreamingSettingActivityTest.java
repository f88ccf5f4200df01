/*
 * Plays a track from the tab bar, opens the streaming-quality screen from the floating player, and
 * checks that the chosen quality is stored and used for the next stream, and that reinitializing
 * stores medium again.
 */
package com.milelia.musicplayer.streamplayer.screens.streamingsetting.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamingSettingActivityTest {
    @Test
    public void theChosenQualityIsTheStreamTheNextTrackPlaysAndReinitializeGoesBackToMedium() throws Exception {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        // The resolution button lives in the floating player's view, not the top activity's, so it
        // is tapped as a View rather than by id name.
        device.tap(player.floatingView.findViewById(R.id.flResolution));
        assertEquals(StreamingSettingActivity.class, device.top().getClass());
        assertTrue(player.isMini());
        RecyclerView rows = device.top().findViewById(R.id.rvStreamingSettingList);
        // Choosing a row stores its value in RESOLUTION at once.
        Touch.tap(rows, rows.getChildAt(0).findViewById(R.id.ripStreamingSEtting)); // Low
        assertEquals("small", HDApplication.getInstance().getPrefs().getString("RESOLUTION", null));

        HDApplication.getInstance().sendPlayBroadcast(Playing.tracks(2), 1, "Test list");
        Playing.await(device, () -> Playing.state() == 0 && "Summer Static".equals(Playing.title()));
        // The stream address ends in -small, so the stored quality reached the next play request.
        assertEquals(DataSource.toDataSource("https://www.youtube.com/media/Hx7nB2cRw5E-small.mp4"),
                shadowOf(Playing.mediaPlayer()).getDataSource());

        // Reinitialize stores medium and confirms with a toast.
        device.tap("llReinitialize");
        assertEquals("medium", HDApplication.getInstance().getPrefs().getString("RESOLUTION", null));
        assertEquals("Reinitialized", ShadowToast.getTextOfLatestToast());
    }
}
