/*
 * Checks the For You tab against its asset foryou.json: the feed must have one row per section in
 * file order, with the view type and visible text that shown() predicts, and the radio page must
 * list the first genre's stations and the moods. An "ItemForYou" broadcast with Show false must
 * drop the first row. The second test taps a grid item and expects the playlist detail screen
 * opened with that item's id and name.
 */
package com.milelia.musicplayer.streamplayer.screens.foryou.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Touch;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.AssetReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForYouFragmentTest {
    /** What a row shows of its section: titles, and the items' names in the grids. */
    private static String shown(ForYouSection section) {
        StringBuilder text = new StringBuilder();
        // The view type is the section id less 900000, so id 900004 gives type 4.
        int type = section.sectionId - 900000;
        // Types 0 and 5 show no title line.
        if (type != 0 && type != 5) {
            text.append(section.title).append('\n');
        }
        for (SectionItemModel item : section.items) {
            // Types 4 and 5 show only item titles, 7 and 8 show title and subtitle, and other
            // types show no item text.
            if (type == 4 || type == 5) {
                text.append(item.title).append('\n');
            } else if (type == 7 || type == 8) {
                text.append(item.title).append('\n').append(item.subtitle).append('\n');
            }
        }
        return text.toString();
    }

    @Test
    public void theFeedHasARowPerSectionOfItsDataFileAndTheRadioViewsTheirStations() {
        Device device = Playing.tabBar(true);
        ForYouFragment.ForYouData data = new Gson().fromJson(
                AssetReader.readAssetText(RuntimeEnvironment.getApplication(), "foryou.json"), ForYouFragment.ForYouData.class);
        RecyclerView feed = device.top().findViewById(R.id.rvForYou);
        // Child count equals section count, so every row must be laid out at once for the per-row
        // checks below.
        assertEquals(data.sections.size(), feed.getChildCount());
        for (int i = 0; i < data.sections.size(); i++) {
            ForYouSection section = data.sections.get(i);
            assertEquals(section.sectionId - 900000, feed.getAdapter().getItemViewType(i));
            assertEquals(shown(section), Views.text(feed.getChildAt(i)));
        }
        String page = Views.text(device.top().findViewById(R.id.viewPager));
        // Expected radio text: the first item title of the first allGenres entry, each station of
        // the first genre, then "Moods" and each mood, each as title then subtitle.
        StringBuilder radio = new StringBuilder(data.allGenres.items.get(0).items.get(0).title).append('\n');
        for (SectionItemModel station : data.genres.items.get(0).items) {
            radio.append(station.title).append('\n').append(station.subtitle).append('\n');
        }
        radio.append("Moods\n");
        for (ForYouSection mood : data.moods.items) {
            radio.append(mood.title).append('\n').append(mood.subtitle).append('\n');
        }
        // The page text is the failure message, so a mismatch prints what was shown.
        assertTrue(page, page.contains(radio));

        // the new-event card tells the page its web content failed to load
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("ItemForYou").putExtra("Show", false));
        device.settle();
        // One row fewer and old row 1 now at position 0 show that the removed row is the first.
        assertEquals(data.sections.size() - 1, feed.getChildCount());
        assertEquals(shown(data.sections.get(1)), Views.text(feed.getChildAt(0)));
    }

    @Test
    public void aTappedItemOpensItsPlaylist() {
        Device device = Playing.tabBar(true);
        RecyclerView feed = device.top().findViewById(R.id.rvForYou);
        // Row 4 of the feed holds an rvGenres grid; its first child is tapped.
        RecyclerView genres = ((ViewGroup) feed.getChildAt(4)).findViewById(R.id.rvGenres);
        Touch.tap(genres, genres.getChildAt(0));
        device.settle();
        assertEquals(OnlinePlaylistDetailActivity.class, device.top().getClass());
        assertEquals("PL-FY-POP", device.top().getIntent().getStringExtra("KIND_PLAYLIST_ID"));
        assertEquals("Pop Hits", device.top().getIntent().getStringExtra("KIND_PLAYLIST_NAME"));
        // Waits until the detail screen's text holds the first track's title and artist, which may
        // take more than one settle.
        Playing.await(device, () -> Views.text(device.top().getWindow().getDecorView()).contains("Paper Lanterns\nMira Vale\n"));
    }
}
