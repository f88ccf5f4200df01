package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.marks;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.playlistTracks;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.saveInLibrary;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.scrolled;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.texts;
import static com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchScreens.titles;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlaylistDetailActivityTest {
    private static final List<String> LOUNGE = Arrays.asList("Blue Lantern Waltz", "Late Tram Home", "Coffee at Dawn",
            "Smoke Rings", "Velvet Rain", "Nocturne for Rivers");

    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    private static int mark(View list, String title) {
        return marks(list).get(texts(list, R.id.search_item_title).indexOf(title));
    }

    @Test
    public void playlistTracksComePageByPageAndImportAllMakesANewPlaylistOfThem() {
        Device device = new Device();
        saveInLibrary(device, new HDTrackModel("Qh1wE4rTy8G", 245, "Coffee at Dawn", "The Quiet Hours", "", null));
        // as the playlist rows of the search open it
        OnlinePlaylistDetailActivity playlist = (OnlinePlaylistDetailActivity) device.launch(
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlaylistDetailActivity.class)
                        .putExtra("KIND_PLAYLIST_ID", "PLlat3N1ghtJazz").putExtra("KIND_PLAYLIST_NAME", "Late Night Jazz Lounge"));
        View list = scrolled(device, (RecyclerView) playlist.findViewById(R.id.rvPlaylistDetail));
        assertEquals(6, playlist.tracks.size());
        assertEquals(LOUNGE.subList(0, 4), texts(list, R.id.search_item_title).subList(0, 4));
        assertEquals(R.drawable.ic_checked_icon, mark(list, "Coffee at Dawn"));
        assertEquals(R.drawable.ic_add_24dp, mark(list, "Smoke Rings"));

        device.tap("btnImportAll");
        device.tap("ripImportPlaylist");
        final List<HDPlaylistModel> playlists = new ArrayList<>();
        PlaylistManager.queryAllPlaylists(new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> result) {
                for (Object model : result) {
                    playlists.add((HDPlaylistModel) model);
                }
            }
        });
        HDPlaylistModel imported = playlists.get(playlists.size() - 1);
        assertEquals("Late Night Jazz Lounge", imported.getDescription());
        List<HDTrackModel> stored = playlistTracks(device, imported.getId());
        for (HDTrackModel track : stored) {
            // each row now carries the row id of its own stored track
            assertEquals(track.getTitle(), track.getId(), playlist.tracks.get(LOUNGE.indexOf(track.getTitle())).getId());
        }
        // the tracks saved before come first, then the ones imported now
        assertEquals(Arrays.asList("Coffee at Dawn", "Blue Lantern Waltz", "Late Tram Home", "Smoke Rings", "Velvet Rain",
                "Nocturne for Rivers"), titles(stored));
        assertEquals(R.drawable.ic_checked_icon, mark(list, "Smoke Rings"));
    }
}
