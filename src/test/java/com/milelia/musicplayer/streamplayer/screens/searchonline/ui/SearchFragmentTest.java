/*
 * Covers the Search tab inside the tab bar: the country list, the recent searches kept in the
 * RECENT_SEARCH preference, and the drop-down of suggestions for a typed prefix. Each test reads
 * rows off the screen with the SearchScreens helpers. It then follows a tap to the screen that
 * opens and checks that screen's titles.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.searchTab;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

// Tall enough for the whole tab under the stand-in's in-house banner (a square picture).
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void countriesShowTheUsersCountryFirstThenTheRestByNameAndOpenTheirPlaylist() {
        // The SIM country is set before the tab opens, so the list is built with United Kingdom
        // marked as suggested.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("gb");
        Device device = new Device();
        View countries = searchTab(device).findViewById(R.id.rvSearch);
        // The user's country comes first with a suffix, and the rest follow in alphabetical order.
        assertEquals(Arrays.asList("United Kingdom (Suggested)", "Brazil", "Germany", "Japan", "United States", "Vietnam"),
                texts(countries, R.id.tvCountryName));
        device.tapText(countries, "Japan");
        AppCompatActivity playlist = (AppCompatActivity) device.top();
        // The opened screen's action bar carries the tapped country's name.
        assertEquals("Japan", playlist.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Laser Meadow", "Circuit Bloom", "Glass Balloon", "Orbit Drift", "Lighthouse Prelude"),
                texts(playlist.findViewById(R.id.rvPlaylistDetail), R.id.search_item_title).subList(0, 5));
    }

    @Test
    public void recentSearchesShowTheThreeNewestSearchAgainAndClear() {
        // Five stored entries with jazz twice show as jazz, rock, pop: duplicates count once and
        // only the first three distinct entries are kept.
        HDApplication.getInstance().getPrefs().putString("RECENT_SEARCH", "jazz,rock,jazz,pop,soul");
        Device device = new Device();
        Activity tab = searchTab(device);
        View recent = tab.findViewById(R.id.rvRecentSearch);
        assertEquals(Arrays.asList("jazz", "rock", "pop"), texts(recent, R.id.tvCountryName));

        device.tapText(recent, "rock");
        assertEquals(SearchResultActivity.class, device.top().getClass());
        assertEquals("Midnight Highway", texts(device.top().findViewById(R.id.rvPlaylistDetail), R.id.search_item_title).get(0));
        device.back();
        // Searching rock again moves it to the front while the others keep their order.
        assertEquals(Arrays.asList("rock", "jazz", "pop"), texts(recent, R.id.tvCountryName));

        device.tap("btnClearRecentSearch");
        // Clearing leaves an empty string in the preference rather than removing it, and hides
        // both the list and its heading.
        assertEquals("", HDApplication.getInstance().getPrefs().getString("RECENT_SEARCH", null));
        assertFalse(recent.isShown());
        assertFalse(tab.findViewById(R.id.tvTitleRecent).isShown());
    }

    @Test
    public void suggestionsForAPrefixComeFromTheSuggestionHostAndOpenTheirSongs() {
        Device device = new Device();
        Activity tab = searchTab(device);
        AutoCompleteTextView text = tab.findViewById(R.id.search_src_text);
        text.requestFocus();
        text.setText("mi");
        device.settle();
        // The drop-down lives in its own popup window, so every window held by the shadow window
        // manager is searched instead of the tab's view tree. The last visible ListView found is
        // kept.
        ListView suggestions = null;
        WindowManager windows = (WindowManager) tab.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            for (View view : Views.visible(window)) {
                if (view instanceof ListView) {
                    suggestions = (ListView) view;
                }
            }
        }
        // The expected string lists each suggestion on its own line.
        assertEquals("mira vale\nmidnight highway\n", Views.text(suggestions));

        // Clicks the first row as a tap would, passing its view, position and item id.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
        device.settle();
        assertEquals(Arrays.asList("Paper Lanterns", "Postcard Hearts"),
                texts(device.top().findViewById(R.id.rvPlaylistDetail), R.id.search_item_title));
        // The chosen suggestion becomes the recent search, here the only one.
        assertEquals("mira vale", HDApplication.getInstance().getPrefs().getString("RECENT_SEARCH", null));
    }
}
