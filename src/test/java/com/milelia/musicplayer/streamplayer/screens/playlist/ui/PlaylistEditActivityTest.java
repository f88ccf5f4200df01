/*
 * Exercises the playlist edit screen in Robolectric, reached from a playlist's detail screen and
 * from the edit option on a library tab row. Each test seeds playlists with the LibraryData
 * helpers and drives the screens by tapping views by id name. It then checks both the rendered
 * lists and the stored state through snapshot() and titles().
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.host.Device;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1600dp height qualifier applies to every test here and gives a tall screen, so more list
 * rows are laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistEditActivityTest {
    @Test
    public void fromTheDetailScreenRenameIsStoredOnceAndReorderStoresTitleOrder() {
        // The returned id is kept so the stored track order can be read at the end.
        long id = playlist("Road Trip", paper(), tram(), city());
        Device device = PlaylistDetailActivityTest.openPlaylist("Road Trip");
        device.tap("ivEditPlaylist");
        type(device, R.id.etPlaylistName, "Night Drive");
        // The count is taken just before saving, so the difference below covers only the toasts of
        // that save, which must be exactly one.
        int toasts = ShadowToast.shownToastCount();
        device.tap("playlist_save");
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        assertTrue(snapshot().startsWith("My Library: []\nNight Drive: ["));
        assertTrue(shown(device, R.id.rvPlaylistDetail).startsWith("Night Drive\nPaper Lanterns\n"));

        device.tap("ivEditPlaylist");
        device.tap("ripReorderPlaylist");
        device.tap("ripPlaylistReorderYes");
        assertEquals("Reordered successfully", ShadowToast.getTextOfLatestToast());
        device.back();
        // Tracks were added as Paper Lanterns, Late Tram Home, City Pulse. After the reorder, both
        // the screen and the store hold them by title from A to Z.
        assertEquals("Night Drive\nCity Pulse\nMC Kestrel\n03:00\nLate Tram Home\nFelix Marsh\n03:00\nPaper Lanterns\nMira Vale\n03:00\n",
                shown(device, R.id.rvPlaylistDetail));
        assertEquals(Arrays.asList("City Pulse", "Late Tram Home", "Paper Lanterns"), titles(id));
    }

    @Test
    public void fromTheLibraryTabRenameAndDeleteAfterTheConfirmSheet() {
        playlist("Road Trip", paper());
        playlist("Jazz", harbor());
        Device device = openLibrary();
        tapRow(device, R.id.rvLeftMenu, "Road Trip", R.id.lm_playlist_item_edit_option);
        type(device, R.id.etPlaylistName, "Night Drive");
        device.tap("playlist_save");
        tapRow(device, R.id.rvLeftMenu, "Jazz", R.id.lm_playlist_item_edit_option);
        device.tap("ripDeletePlaylist");
        device.tap("ripPlaylistDeleteYes");
        // Jazz and its one track are gone: All My Music and Recently Added count only Paper
        // Lanterns, and Playlists lists just the renamed one.
        assertEquals("All My Music\n1 song\nMy Library\n0 song\nRecently Added\n1 song\nPlaylists\nNight Drive\n1 song\nEdit\n",
                text(device, R.id.rvLeftMenu));
        assertEquals("My Library: []\nNight Drive: [Paper Lanterns]\n[Paper Lanterns]", snapshot());
    }
}
