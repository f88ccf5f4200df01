package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlistTitles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.row;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistDetailActivityTest.list;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.playlist.LibraryData;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.LeftMenuFragmentTest;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistEditActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    final HDTrackModel[] tracks = LibraryData.tracks();
    final HDTrackModel paper = tracks[0], tram = tracks[1], city = tracks[2];

    @Test
    public void fromTheDetailScreenRenameIsStoredOnceAndReorderStoresTitleOrder() {
        long id = playlist("Road Trip", paper, tram, city);
        Device device = PlaylistDetailActivityTest.openPlaylist("Road Trip");
        device.tap("ivEditPlaylist");
        assertEquals(PlaylistEditActivity.class, device.top().getClass());
        ((EditText) device.top().findViewById(R.id.etPlaylistName)).setText("Night Drive");
        int toasts = ShadowToast.shownToastCount();
        device.tap("playlist_save");
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        assertEquals(Arrays.asList("My Library", "Night Drive"), playlistTitles());
        assertEquals("Night Drive\nPaper Lanterns\n", shown(list(device)).substring(0, 27));

        device.tap("ivEditPlaylist");
        device.tap("ripReorderPlaylist");
        device.tap("ripPlaylistReorderYes");
        assertEquals("Reordered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("City Pulse", "Late Tram Home", "Paper Lanterns"), titles(id));
        device.back();
        assertEquals("Night Drive\nCity Pulse\nMC Kestrel\n03:00\nLate Tram Home\nFelix Marsh\n03:00\nPaper Lanterns\nMira Vale\n03:00\n",
                shown(list(device)));
    }

    @Test
    public void fromTheLibraryTabRenameAndDeleteAfterTheConfirmSheet() {
        playlist("Road Trip", paper);
        playlist("Jazz", track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe"));
        Device device = LeftMenuFragmentTest.openLibrary();
        RecyclerView rows = device.top().findViewById(R.id.rvLeftMenu);
        device.tap(row(rows, "Road Trip").findViewById(R.id.lm_playlist_item_edit_option));
        ((EditText) device.top().findViewById(R.id.etPlaylistName)).setText("Night Drive");
        device.tap("playlist_save");
        assertEquals(Arrays.asList("My Library", "Night Drive", "Jazz"), playlistTitles());

        device.tap(row(rows, "Jazz").findViewById(R.id.lm_playlist_item_edit_option));
        device.tap("ripDeletePlaylist");
        device.tap("ripPlaylistDeleteYes");
        assertEquals(Arrays.asList("My Library", "Night Drive"), playlistTitles());
        String text = Views.text(rows);
        assertEquals(text, "All My Music\n1 song\nMy Library\n0 song\nRecently Added\n1 song\nPlaylists\nNight Drive\n1 song\nEdit\n", text);
        assertFalse(text.contains("Jazz"));
    }
}
