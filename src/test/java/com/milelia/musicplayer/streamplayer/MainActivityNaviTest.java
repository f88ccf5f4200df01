/*
 * Robolectric tests of the hub's navigation. Before each test the first-launch login flag is set
 * to false and the app is launched through Device. One test taps the hub tiles and drawer entries
 * and checks which TabBarActivity page and bottom tab appear. The other checks that Back first
 * closes the drawer and then asks before leaving for the home screen.
 */
package com.milelia.musicplayer.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNaviTest {
    private final Device device = new Device();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class, before any launch, because StandIn maps the app's hosts to the
        // server it starts.
        StandIn.ensureRunning();
    }

    @Before
    public void openTheHub() {
        // Written before device.launch, so the hub starts with this flag already false.
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        device.launch();
    }

    @Test
    public void tilesAndDrawerEntriesOpenTheTabsOnTheirPage() {
        String[] tiles = {"foryou", "radio", "search", "library", "more"};
        // Entry i is the page tile i opens. "foryou" and "radio" both open page 0, so five tiles
        // cover four pages; for example "library" is tile 3 and expects page 2.
        int[] tilePages = {0, 0, 1, 2, 3};
        for (int i = 0; i < tiles.length; i++) {
            device.tap(tiles[i]);
            assertPage(tilePages[i]);
            // Back returns to the hub, so the next tile is tapped from there.
            device.back();
        }
        // The entries are in page order, so entry i is checked against page i; for example
        // nav_Library must open page 2.
        int[] entries = {R.id.nav_ForYou, R.id.nav_Search, R.id.nav_Library, R.id.nav_More};
        for (int i = 0; i < entries.length; i++) {
            ((DrawerLayout) device.top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            // Settling lets the drawer finish opening before its menu entry runs.
            device.settle();
            ((NavigationView) device.top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entries[i], 0);
            device.settle();
            assertPage(i);
            device.back();
        }
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeavingForTheHomeScreen() {
        Activity hub = device.top();
        DrawerLayout drawer = (DrawerLayout) hub.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        device.settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        device.back();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer; no exit dialog exists yet.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        device.back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Alert", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle());
        // The negative button dismisses the dialog and leaves the app in front.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.settle();
        assertFalse(dialog.isShowing());
        assertFalse(device.atHome());

        device.back();
        // A third Back brings a new dialog, and its positive button goes home. The hub stays the
        // top activity and is not finishing, so leaving does not close it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(device.atHome());
        assertSame(hub, device.top());
        assertFalse(hub.isFinishing());
    }

    private void assertPage(int page) {
        assertEquals(TabBarActivity.class, device.top().getClass());
        // tabs[page] is the bottom-navigation item for that pager page, so the pager and the
        // selected tab must agree.
        int[] tabs = {R.id.tabForYou, R.id.tabSearch, R.id.tabLibrary, R.id.tabMore};
        assertEquals(page, ((ViewPager) device.top().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(tabs[page], ((BottomNavigationView) device.top().findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }
}
