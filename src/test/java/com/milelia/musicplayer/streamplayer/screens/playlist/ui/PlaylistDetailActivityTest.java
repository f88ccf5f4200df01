package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.row;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.search;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.shown;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.swipeAndTap;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.tapToPlay;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.playlist.LibraryData;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.LeftMenuFragmentTest;
import com.milelia.musicplayer.streamplayer.screens.track.ui.TrackEditActivity;

import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistDetailActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    final HDTrackModel[] tracks = LibraryData.tracks();
    final HDTrackModel paper = tracks[0], tram = tracks[1], city = tracks[2];

    /** Opens the playlist's detail screen from the Library tab. */
    public static Device openPlaylist(String title) {
        Device device = LeftMenuFragmentTest.openLibrary();
        device.tap(row((RecyclerView) device.top().findViewById(R.id.rvLeftMenu), title));
        assertEquals(PlaylistDetailActivity.class, device.top().getClass());
        return device;
    }

    public static RecyclerView list(Device device) {
        return device.top().findViewById(R.id.rvPlaylistDetail);
    }

    /** Moves a row one step as the list's drag helper does while a row is dragged. */
    static boolean drag(RecyclerView list, int from, int to) throws Exception {
        Field helperField = PlaylistDetailActivity.class.getDeclaredField("touchHelper");
        helperField.setAccessible(true);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(helperField.get(list.getContext()));
        return callback.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
    }

    @Test
    public void showsStoredOrderPlaysFromARowAndStoresADragOrder() throws Exception {
        long id = playlist("Road Trip", paper, tram, city);
        List<String> plays = LibraryData.plays();
        Device device = openPlaylist("Road Trip");
        RecyclerView list = list(device);
        assertEquals("Road Trip\nPaper Lanterns\nMira Vale\n03:00\nLate Tram Home\nFelix Marsh\n03:00\nCity Pulse\nMC Kestrel\n03:00\n",
                shown(list));
        tapToPlay(device, row(list, "Late Tram Home").findViewById(R.id.ripItemContainer));
        assertEquals("Late Tram Home of [Paper Lanterns, Late Tram Home, City Pulse]", plays.get(0));

        assertFalse(drag(list, 0, 1));
        assertTrue(drag(list, 1, 2));
        device.settle();
        tapToPlay(device, row(list, "Paper Lanterns").findViewById(R.id.ripItemContainer));
        assertEquals("Paper Lanterns of [Late Tram Home, Paper Lanterns, City Pulse]", plays.get(1));
        device.back();
        assertEquals(Arrays.asList("Late Tram Home", "Paper Lanterns", "City Pulse"), titles(id));
        device.tap(row((RecyclerView) device.top().findViewById(R.id.rvLeftMenu), "Road Trip"));
        assertEquals("Road Trip\nLate Tram Home\nFelix Marsh\n03:00\nPaper Lanterns\nMira Vale\n03:00\nCity Pulse\nMC Kestrel\n03:00\n",
                shown(list(device)));
    }

    @Test
    public void swipeEditStoresTheTrackAndSwipeDeleteTakesItOutOfThisPlaylistOnly() {
        add(1, paper, tram);
        long id = playlist("Road Trip", paper, tram);
        Device device = openPlaylist("Road Trip");
        RecyclerView list = list(device);
        swipeAndTap(device, list, "Late Tram Home", R.id.tvEdit);
        assertEquals(TrackEditActivity.class, device.top().getClass());
        EditText title = device.top().findViewById(R.id.etTrackTitle);
        assertEquals("Late Tram Home", title.getText().toString());
        title.setText(" ");
        device.settle();
        assertFalse(device.top().findViewById(R.id.track_save).isEnabled());
        title.setText("Last Tram Home");
        device.tap("track_save");
        assertTrue(Views.text(list).contains("Last Tram Home\nFelix Marsh\n"));

        swipeAndTap(device, list, "Paper Lanterns", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertFalse(Views.text(list).contains("Paper Lanterns"));
        assertEquals(Arrays.asList("Last Tram Home"), titles(id));
        assertEquals(Arrays.asList("Paper Lanterns", "Last Tram Home"), titles(1));
    }

    @Test
    public void headerAddSongsImportsCheckedLibraryTracksIntoTheList() {
        add(1, paper, tram, city, track("Ud7iO2pAs5F", "harbor Lights", "Nora Quay"));
        long id = playlist("Road Trip", paper);
        Device device = openPlaylist("Road Trip");
        device.tap("ivAddSongToPlaylist");
        assertEquals(PlaylistImportActivity.class, device.top().getClass());
        RecyclerView library = device.top().findViewById(R.id.rvPlaylistImportTrackList);
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\nH\nharbor Lights\nNora Quay\n03:00\nL\nLate Tram Home\nFelix Marsh\n03:00\n"
                + "P\nPaper Lanterns\nMira Vale\n03:00\n", Views.text(library));
        assertFalse(row(library, "Paper Lanterns").isEnabled());
        search(device, "tram");
        assertEquals("L\nLate Tram Home\nFelix Marsh\n03:00\n", Views.text(library));
        device.tap(row(library, "Late Tram Home"));
        device.tap("playlist_import");
        assertEquals(PlaylistDetailActivity.class, device.top().getClass());
        assertEquals(Arrays.asList("Paper Lanterns", "Late Tram Home"), titles(id));
        assertEquals("Road Trip\nPaper Lanterns\nMira Vale\n03:00\nLate Tram Home\nFelix Marsh\n03:00\n", shown(list(device)));
    }
}
