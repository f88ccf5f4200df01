/*
 * Drives the search result screen through a query submitted from the Search tab. It covers the
 * Songs tab with paging, saved marks, play and add; the Playlists tab and the playlist it opens;
 * the screen's own search field; and what the Songs tab shows when no connection can be made. The
 * unreachable case swaps the JVM-wide default ProxySelector for Network and puts the old one back
 * in finally, so later tests reach the server again.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titles;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.field;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.marks;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.scrolled;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.submit;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    /**
     * Runs once, before any test here.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    /** The device's network: while it is down every new connection is refused, as when the server is unreachable. */
    private static final class Network extends ProxySelector {
        /**
         * Volatile, so a change made on the test thread is seen by select calls on network
         * threads.
         */
        volatile boolean down = true;

        @Override
        public List<Proxy> select(URI uri) {
            // While down, every URI goes through an HTTP proxy at local port 1, so each new
            // connection fails; otherwise connections go direct.
            return Collections.singletonList(down ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
        }

        /**
         * Left empty, so failed connections are not recorded.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /**
     * The first fragment of the result pager holds the songs; scrolled loads all of its pages
     * before the list is returned.
     */
    private static RecyclerView songs(Device device, AppCompatActivity results) {
        return scrolled(device, (RecyclerView) results.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.rvPlaylistDetail));
    }

    @Test
    public void songsForAQueryComePageByPageWithSavedMarksPlayAndAdd() {
        Device device = new Device();
        // Saved before searching, so one of the first rows must start with the checked mark.
        add(1, new HDTrackModel("Rk2dF7gHj4L", 251, "Midnight Highway", "Iron Orchard", "", null));
        final List<Intent> played = new ArrayList<>();
        // Collects each play broadcast sent through LocalBroadcastManager, for checking after a
        // row is tapped.
        LocalBroadcastManager.getInstance(HDApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                played.add(intent);
            }
        }, new IntentFilter("PLAY_MUSIC_BROADCAST_RECEIVER"));

        AppCompatActivity results = (AppCompatActivity) submit(device, "energy");
        // Submitting records the query as the recent search.
        assertEquals("energy", HDApplication.getInstance().getPrefs().getString("RECENT_SEARCH", null));
        RecyclerView songs = songs(device, results);
        // Seven songs plus one more adapter item: the footer that asks for further pages.
        assertEquals(7, songs.getAdapter().getItemCount() - 1);
        assertEquals(Arrays.asList("03:07", "Glass Balloon", "Lena Hart"), Arrays.asList(
                texts(songs, R.id.search_item_duration).get(0), texts(songs, R.id.search_item_title).get(0),
                texts(songs, R.id.search_item_artist).get(0)));
        assertEquals(Arrays.asList(R.drawable.ic_add_24dp, R.drawable.ic_checked_icon, R.drawable.ic_add_24dp),
                marks(songs).subList(0, 3));

        // The first row's import button opens a sheet, and settle lets the sheet show before
        // ripAdd is tapped.
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ripImport).performClick();
        device.settle();
        device.tap("ripAdd");
        assertEquals(results, device.top());
        assertEquals(R.drawable.ic_checked_icon, (int) marks(songs).get(0));
        // The added song is stored after the one saved at the start.
        assertEquals(Arrays.asList("Midnight Highway", "Glass Balloon"), titles(1));

        device.tapText(songs, "Broken Compass");
        assertEquals(1, played.size());
        assertEquals(7, played.get(0).getParcelableArrayListExtra("TRACK_LIST").size());
        // Tapping the third row sends the whole list of seven with position 2, its zero-based
        // index.
        assertEquals(2, played.get(0).getIntExtra("PLAY_POSITION", -1));
    }

    @Test
    public void withTheServerUnreachableTheSongsTabShowsNoInternet() {
        // Kept so that finally can put the default back.
        ProxySelector system = ProxySelector.getDefault();
        Network network = new Network();
        ProxySelector.setDefault(network);
        try {
            Device device = new Device();
            RecyclerView songs = songs(device, (AppCompatActivity) submit(device, "chill"));
            // The parent of the songs list shows only the no-connection message.
            assertEquals("No internet connection\n", Views.text((View) songs.getParent()));
        } finally {
            // clients made meanwhile keep this selector: they go direct from now on
            network.down = false;
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void playlistsForAQueryOpenTheOnlinePlaylistAndTheScreensOwnFieldSearchesAgain() {
        Device device = new Device();
        AppCompatActivity results = (AppCompatActivity) submit(device, "jazz");
        SearchView field = field(results);
        View bar = (View) field.getParent();
        assertEquals("jazz", field.getQuery().toString());
        // The field spans more than half of the bar and stays inside its right edge.
        assertTrue(field.getWidth() > bar.getWidth() / 2 && field.getRight() <= bar.getWidth());
        device.tapText(results.findViewById(R.id.tabLayout), "Playlists");
        // Index 1 is the fragment of the Playlists tab, after the songs fragment at 0.
        View playlists = results.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(Arrays.asList("Jazz Essentials", "Late Night Jazz Lounge"), texts(playlists, R.id.search_item_title));
        assertEquals(Arrays.asList("For You", "Jazz Cat"), texts(playlists, R.id.search_item_artist));
        // Counts are per playlist; 6 matches the six tracks of Late Night Jazz Lounge.
        assertEquals(Arrays.asList("5", "6"), texts(playlists, R.id.video_count_txt));

        device.tapText(playlists, "Late Night Jazz Lounge");
        AppCompatActivity playlist = (AppCompatActivity) device.top();
        assertEquals("Late Night Jazz Lounge", playlist.getSupportActionBar().getTitle());
        assertEquals("Blue Lantern Waltz", texts(playlist.findViewById(R.id.rvPlaylistDetail), R.id.search_item_title).get(0));

        device.back();
        // Submitting from the result screen's own field reloads the fragments already open, which
        // are checked in both tabs below.
        field.setQuery("rock", true);
        device.settle();
        assertEquals(Arrays.asList("Rock Anthems", "Road Trip Rock"), texts(playlists, R.id.search_item_title));
        device.tapText(results.findViewById(R.id.tabLayout), "Songs");
        assertEquals("Midnight Highway", texts(songs(device, results), R.id.search_item_title).get(0));
    }
}
