/*
 * Checks the playback notification posted under id 17 by playing a two-track list from index 0.
 * Its drawn content shows the current track, its play-pause and next buttons drive playback, its
 * content intent brings the tab bar forward, and its delete intent stops everything. Every helper
 * fetches the latest notification and inflates it again, so each read sees the current content
 * view, not views inflated from an earlier update.
 */
package com.milelia.musicplayer.streamplayer.newplayer.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
    /**
     * Returns null once the notification has been cancelled, which the final assertNull relies on.
     */
    private static Notification shown() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(17);
    }

    /** The notification's content as the status bar draws it. */
    private static View drawn() {
        Context app = RuntimeEnvironment.getApplication();
        // apply inflates the RemoteViews into real views, so the test can read their texts and
        // click their buttons.
        return shown().contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Joins the title and subtitle, each followed by a newline, for example "Paper Lanterns\nMira
     * Vale\n".
     */
    private static String texts() {
        View drawn = drawn();
        return ((TextView) drawn.findViewById(R.id.tv_title)).getText() + "\n"
                + ((TextView) drawn.findViewById(R.id.tv_subtitle)).getText() + "\n";
    }

    @Test
    public void theNotificationShowsTheTrackAndItsButtonsAndStopEndsPlayback() throws Exception {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        // Polls until the icon drawable is set, and only then reads the texts.
        Playing.await(device, () -> ((ImageView) drawn().findViewById(R.id.iv_icon)).getDrawable() != null);
        assertEquals("Paper Lanterns\nMira Vale\n", texts());
        // The notification is ongoing while playing and loses the flag after a pause, so only a
        // paused notification can be swiped away.
        assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        drawn().findViewById(R.id.iv_play_pause).performClick();
        Playing.await(device, () -> Playing.state() == 1);
        assertFalse((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        drawn().findViewById(R.id.iv_play_pause).performClick();
        Playing.await(device, () -> Playing.state() == 0);

        // Next from index 0 of the two tracks reaches Summer Static, and the wait also requires
        // state 0 again, as before the pause.
        drawn().findViewById(R.id.iv_next).performClick();
        Playing.await(device, () -> Playing.state() == 0 && "Summer Static\nThe Sundays Club\n".equals(texts()));

        shown().contentIntent.send();
        device.settle();
        assertEquals(TabBarActivity.class, device.top().getClass());

        // Swiping away must end playback entirely: state 4, no notification and no floating
        // window.
        shown().deleteIntent.send(); // the notification swiped away: stop
        device.settle();
        assertEquals(4, Playing.state());
        assertNull(shown());
        assertFalse(Playing.windows().contains(player.floatingView));
    }
}
