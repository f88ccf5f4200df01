/*
 * Opens the online playlist detail screen with the extras that the search's playlist rows pass. It
 * checks that the tracks load page by page and that a track already saved shows the checked mark.
 * It then checks that Import All stores every track as a new playlist whose description is the
 * playlist's name. The mark helper pairs each shown title with the import button drawable of the
 * same row, both read off the screen through SearchScreens.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.call;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titlesOf;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.marks;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.scrolled;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlaylistDetailActivityTest {
    /**
     * Track titles in the order the server lists this playlist; indexOf on this list maps a stored
     * title back to its place in the screen's track list.
     */
    private static final List<String> LOUNGE = Arrays.asList("Blue Lantern Waltz", "Late Tram Home", "Coffee at Dawn",
            "Smoke Rings", "Velvet Rain", "Nocturne for Rivers");

    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    /**
     * Relies on titles and marks being collected in the same screen order, with one of each per
     * row. A title that is not shown gives index -1, and get then throws.
     */
    private static int mark(View list, String title) {
        return marks(list).get(texts(list, R.id.search_item_title).indexOf(title));
    }

    @Test
    public void playlistTracksComePageByPageAndImportAllMakesANewPlaylistOfThem() {
        Device device = new Device();
        // Saved before the screen opens, so its row must start with the checked mark while unsaved
        // rows show the add icon.
        add(1, new HDTrackModel("Qh1wE4rTy8G", 245, "Coffee at Dawn", "The Quiet Hours", "", null));
        // as the playlist rows of the search open it
        OnlinePlaylistDetailActivity playlist = (OnlinePlaylistDetailActivity) device.launch(
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlaylistDetailActivity.class)
                        .putExtra("KIND_PLAYLIST_ID", "PLlat3N1ghtJazz").putExtra("KIND_PLAYLIST_NAME", "Late Night Jazz Lounge"));
        // Scrolling to the end reaches the footer, which asks for the next page; six tracks in
        // total means every page was fetched.
        View list = scrolled(device, (RecyclerView) playlist.findViewById(R.id.rvPlaylistDetail));
        assertEquals(6, playlist.tracks.size());
        assertEquals(LOUNGE.subList(0, 4), texts(list, R.id.search_item_title).subList(0, 4));
        assertEquals(R.drawable.ic_checked_icon, mark(list, "Coffee at Dawn"));
        assertEquals(R.drawable.ic_add_24dp, mark(list, "Smoke Rings"));

        device.tap("btnImportAll");
        device.tap("ripImportPlaylist");
        List<Object> playlists = call(PlaylistManager::queryAllPlaylists);
        // The new playlist is taken as the last one the query returns.
        HDPlaylistModel imported = (HDPlaylistModel) playlists.get(playlists.size() - 1);
        assertEquals("Late Night Jazz Lounge", imported.getDescription());
        List<Object> stored = call(cb -> PlaylistDetailManager.queryPlaylistDetailsSorted(imported.getId(), 4, cb));
        for (Object row : stored) {
            HDTrackModel track = (HDTrackModel) row;
            // each row now carries the row id of its own stored track
            assertEquals(track.getTitle(), track.getId(), playlist.tracks.get(LOUNGE.indexOf(track.getTitle())).getId());
        }
        // the tracks saved before come first, then the ones imported now
        assertEquals(Arrays.asList("Coffee at Dawn", "Blue Lantern Waltz", "Late Tram Home", "Smoke Rings", "Velvet Rain",
                "Nocturne for Rivers"), titlesOf(stored));
        // The open list updates after the import: a track that showed the add icon now shows the
        // checked mark.
        assertEquals(R.drawable.ic_checked_icon, mark(list, "Smoke Rings"));
    }
}
