/*
 * Opens the tab bar screen and checks three things: each bottom navigation tab moves the pager to
 * its page, a jump extra opens the resize player once and not again after recreation, and
 * launching starts the video and radio services and places each in its singleton holder.
 */
package com.milelia.musicplayer.streamplayer.screens.tabbar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.HostContextShadow;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.service.VideoPlayService;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.radioplayer.SCRadioPlayerService;
import com.milelia.musicplayer.streamplayer.screens.resizeplayer.ui.ResizePlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before the class's tests, ahead of the first launch.
        StandIn.ensureRunning();
    }

    @Test
    public void theBottomNavigationSwitchesThePages() {
        Device device = new Device();
        // An explicit intent opens the tab bar directly, skipping the splash the launcher intent
        // would show.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class));
        ViewPager pager = (ViewPager) device.top().findViewById(R.id.viewPager);
        BottomNavigationView navigation = (BottomNavigationView) device.top().findViewById(R.id.bottomNavigation);
        String[] tabs = {"tabMore", "tabSearch", "tabLibrary", "tabForYou"};
        // Each tab's page index also indexes its menu item; for example tabMore maps to page 3,
        // and the fourth menu item must be the selected one.
        int[] pages = {3, 1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            device.tap(tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(navigation.getMenu().getItem(pages[i]).getItemId(), navigation.getSelectedItemId());
        }
    }

    @Test
    public void theJumpToTheResizePlayerOpensItOnceAndNotAgainOnRotation() {
        Intent jump = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class).putExtra("JUMP_TO_RESIZE_PLAYER", true);
        // Built without Device, so the started activity is only recorded on the application
        // shadow, where the checks read it.
        ActivityController<TabBarActivity> tabBar = Robolectric.buildActivity(TabBarActivity.class, jump).setup();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResizePlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The first start was already taken from the record, so any start seen now comes from the
        // recreated activity.
        tabBar.recreate();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theVideoAndRadioServicesAreStartedBoundAndPublished() {
        Device device = new Device();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class));
        assertNotNull(HostContextShadow.running(VideoPlayService.class));
        // The test application puts fresh holders in place at each start, so a match here means
        // this launch's service was published.
        assertSame(HostContextShadow.running(VideoPlayService.class), PlaybackController.Instance.getInstance().service);
        assertNotNull(HostContextShadow.running(SCRadioPlayerService.class));
        assertSame(HostContextShadow.running(SCRadioPlayerService.class), RadioPlayerManager.InstanceHolder.getInstance().service);
    }
}
