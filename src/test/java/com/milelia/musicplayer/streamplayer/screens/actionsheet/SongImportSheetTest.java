/*
 * Tests the sheet that adds one track to playlists. The sheet is reached either by swiping a track
 * row inside a playlist or by launching it directly with a track. LibraryData builds the library
 * beforehand and reads it back with snapshot(). As the expected strings show, snapshot() lists
 * each playlist with its titles, then a last line with every stored track. The tall screen
 * qualifier lets all sheet rows fit on screen at once.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistDetailActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SongImportSheetTest {
    /** The check mark of a playlist row, and whether it can be tapped. */
    static String mark(Device device, String playlist) {
        // A row counts as ticked when its drawable was created from the check resource. It is
        // dimmed when the row's parent view is disabled.
        ImageView row = row((ViewGroup) device.top().findViewById(R.id.rvList), playlist).findViewById(R.id.imgTrackPlaylistImport);
        boolean ticked = shadowOf(row.getDrawable()).getCreatedFromResId() == R.mipmap.ic_check_primary;
        return (ticked ? "ticked" : "not ticked") + (((ViewGroup) row.getParent()).isEnabled() ? "" : ", dimmed");
    }

    @Test
    public void swipeAddListsThePlaylistsCreatesOneInlineAndAddsTheTrackToTheTickedOnes() {
        // Road Trip holds City Pulse and Jazz is empty, so the track swiped in Road Trip already
        // belongs to two playlists.
        playlist("Road Trip", city());
        playlist("Jazz");
        Device device = PlaylistDetailActivityTest.openPlaylist("Road Trip");
        swipeAndTap(device, R.id.rvPlaylistDetail, "City Pulse", R.id.tvAdd);
        assertEquals("My Library\nRoad Trip\nJazz\n", text(device, R.id.rvList));
        assertEquals("ticked", mark(device, "My Library"));
        // The playlist the sheet was opened from holds the track already, so it is ticked and
        // cannot be unticked.
        assertEquals("ticked, dimmed", mark(device, "Road Trip"));
        assertEquals("not ticked", mark(device, "Jazz"));

        device.tap("ripCreatePlaylist");
        type(device, R.id.etPlaylistName, "Night Drive");
        device.tap("playlist_save");
        // A playlist created inline from the sheet is added to the list already ticked.
        assertEquals("ticked", mark(device, "Night Drive"));
        device.tap("ripAdd");
        // Adding puts the track into every ticked playlist, including Night Drive, and leaves the
        // unticked Jazz empty.
        assertEquals("My Library: [City Pulse]\nRoad Trip: [City Pulse]\nJazz: []\nNight Drive: [City Pulse]\n[City Pulse]", snapshot());
    }

    @Test
    public void addStoresANewTrackFirst() {
        Device device = start(null);
        // Launched directly with a track that is not yet stored. Adding must store it and put it
        // in My Library, as the snapshot shows.
        ActionSheetActivity.ActionSheetLauncher.launch(RuntimeEnvironment.getApplication(), new SongImportSheet(),
                track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe"));
        device.settle();
        assertEquals("Blue Smoke", text(device, R.id.txtTrackTitle));
        device.tap("ripAdd");
        assertEquals("My Library: [Blue Smoke]\n[Blue Smoke]", snapshot());
    }
}
