/*
 * Checks the More tab: once the remote config says the settings menu has a badge, only the Remove
 * ads row shows one, and each of five entries opens its screen, with back returning to the tab
 * bar. Remove ads shows its price, and its buy and restore buttons leave that screen on top. The
 * second test builds FAQActivity directly and drives its WebViewClient to see the progress bar
 * shown only between page start and finish.
 */
package com.milelia.musicplayer.streamplayer.screens.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.inhouse.RemoteConfigLoader;
import com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui.BackupTranferActivity;
import com.milelia.musicplayer.streamplayer.screens.equalizer.ui.EqualizerActivity;
import com.milelia.musicplayer.streamplayer.screens.faq.ui.FAQActivity;
import com.milelia.musicplayer.streamplayer.screens.removeads.ui.RemoveAdsActivity;
import com.milelia.musicplayer.streamplayer.screens.sleeptimer.ui.SleepTimerActivity;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private final HDApplication app = HDApplication.getInstance();

    /**
     * Runs once before any test of the class, so StandIn.ensureRunning is done before the config
     * is awaited.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void eachEntryOpensItsScreenAndTheRemoteConfigBadgesEntrySeven() {
        Device device = new Device();
        RemoteConfigLoader config = app.getInHouseManager();
        // Waits for the config before launching so the menu is built with the badge already known.
        Playing.await(device, () -> config.store.config.settingMenu.hasBadge());
        // The "more" VENUE_NAME extra opens the tab bar on the More tab.
        device.launch(new Intent(app, TabBarActivity.class).putExtra("VENUE_NAME", "more"));
        RecyclerView menu = (RecyclerView) device.top().findViewById(R.id.rvMore);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // A row counts as badged when its flBadge view is visible.
            boolean badged = row.findViewById(R.id.flBadge).getVisibility() == View.VISIBLE;
            // MoreFragment gives the Remove ads entry id 7
            assertEquals(app.getString(R.string.tabs_menu_remove_ads).contentEquals(
                    ((TextView) row.findViewById(R.id.menuTitle)).getText()), badged);
        }

        // labels and screens are parallel: the entry at index i must open screens[i].
        int[] labels = {R.string.tabs_menu_equalizer, R.string.tabs_menu_sleep_timer, R.string.tabs_menu_backup_transfer,
                R.string.tabs_menu_faq, R.string.tabs_menu_remove_ads};
        Class<?>[] screens = {EqualizerActivity.class, SleepTimerActivity.class, BackupTranferActivity.class,
                FAQActivity.class, RemoveAdsActivity.class};
        for (int i = 0; i < labels.length; i++) {
            device.tapText(app.getString(labels[i]));
            assertEquals(screens[i], device.top().getClass());
            if (screens[i] == RemoveAdsActivity.class) {
                assertTrue(Views.text(device.top().getWindow().getDecorView()).contains(app.getString(R.string.remove_ads_price)));
                // Neither button closes the screen or starts another activity here.
                device.tap("llRemoveAds");
                device.tap("llRestore");
                assertEquals(RemoveAdsActivity.class, device.top().getClass());
            }
            // Going back each time puts the menu on top again for the next tapText.
            device.back();
            assertEquals(TabBarActivity.class, device.top().getClass());
        }
    }

    @Test
    public void faqLoadsItsAssetPageWithTheProgressBarShownWhileItLoads() throws Exception {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View progress = faq.findViewById(R.id.pgbFAQ);
        WebView page = (WebView) faq.findViewById(R.id.wvFAQ);
        String url = "file:///android_asset/faq.html";
        // The shadow only records the URL and renders nothing, so the page events are sent to the
        // client by hand below.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(page, url);
        assertEquals(View.GONE, progress.getVisibility());
        try (InputStream in = app.getAssets().open("faq.html")) {
            // The \A delimiter makes Scanner return the whole asset as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Frequently asked questions"));
        }
    }
}
