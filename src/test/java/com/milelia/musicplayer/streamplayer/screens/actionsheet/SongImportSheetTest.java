package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.allTitles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.row;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.swipeAndTap;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.LibraryData;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistDetailActivityTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SongImportSheetTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    /** The check mark a playlist row shows. */
    static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgTrackPlaylistImport)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipeAddListsThePlaylistsCreatesOneInlineAndAddsTheTrackToTheTickedOnes() {
        HDTrackModel city = LibraryData.tracks()[2];
        long road = playlist("Road Trip", city);
        long jazz = playlist("Jazz");
        Device device = PlaylistDetailActivityTest.openPlaylist("Road Trip");
        swipeAndTap(device, PlaylistDetailActivityTest.list(device), "City Pulse", R.id.tvAdd);
        RecyclerView playlists = device.top().findViewById(R.id.rvList);
        assertEquals("My Library\nRoad Trip\nJazz\n", Views.text(playlists));
        assertEquals(R.mipmap.ic_check_primary, mark(row(playlists, "My Library")));
        assertFalse(row(playlists, "Road Trip").isEnabled());
        assertEquals(R.mipmap.ic_check_cyan_light, mark(row(playlists, "Jazz")));

        device.tap("ripCreatePlaylist");
        ((EditText) device.top().findViewById(R.id.etPlaylistName)).setText("Night Drive");
        device.tap("playlist_save");
        assertEquals(ActionSheetActivity.class, device.top().getClass());
        assertEquals(R.mipmap.ic_check_primary, mark(row(playlists, "Night Drive")));
        device.tap("ripAdd");
        assertEquals(Arrays.asList("City Pulse"), titles(1));
        assertEquals(Arrays.asList("City Pulse"), titles(road));
        assertEquals(Collections.emptyList(), titles(jazz));
        assertEquals(Arrays.asList("City Pulse"), titles(4));
    }

    @Test
    public void addStoresANewTrackFirst() {
        Device device = new Device();
        ActionSheetActivity.ActionSheetLauncher.launch(RuntimeEnvironment.getApplication(), new SongImportSheet(),
                track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe"));
        device.settle();
        assertTrue(Views.text(device.top().getWindow().getDecorView()).contains("Blue Smoke\nAda Lowe\n"));
        device.tap("ripAdd");
        assertEquals(Arrays.asList("Blue Smoke"), allTitles());
        assertEquals(Arrays.asList("Blue Smoke"), titles(1));
    }
}
