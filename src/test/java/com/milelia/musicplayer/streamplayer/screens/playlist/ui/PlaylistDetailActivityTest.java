/*
 * Checks the playlist detail screen reached from the Library tab: stored order, playing from a
 * row, reordering by drag, long-press ghost views, swipe edit and delete, and importing checked
 * library tracks through the header add button. Data is written with LibraryData helpers and read
 * back through titles, plays and direct queries. The h1600dp qualifier keeps every row laid out
 * for shown() and the row lookups.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.host.Device;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistDetailActivityTest {
    static final int LIST = R.id.rvPlaylistDetail;
    /**
     * Fresh track models per test, as JUnit makes a new instance each time.
     */
    final HDTrackModel paper = paper(), tram = tram(), city = city();

    /** Opens the playlist's detail screen from the Library tab. */
    public static Device openPlaylist(String title) {
        // Opens the Library tab and taps the row with this title; the assert fails early if
        // another screen opens.
        Device device = openLibraryRow(title);
        assertEquals(PlaylistDetailActivity.class, device.top().getClass());
        return device;
    }

    /** Moves a row one step as the list's drag helper does while a row is dragged. */
    static boolean drag(Device device, int from, int to) throws Exception {
        // Reads the activity's private touchHelper and that helper's private mCallback, then calls
        // onMove directly; its result tells whether the move was accepted, and both positions must
        // be laid out or the view holder lookups return null.
        Field helper = PlaylistDetailActivity.class.getDeclaredField("touchHelper");
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        helper.setAccessible(true);
        callback.setAccessible(true);
        RecyclerView list = device.top().findViewById(LIST);
        return ((ItemTouchHelper.Callback) callback.get(helper.get(device.top()))).onMove(list,
                list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
    }

    @Test
    public void showsStoredOrderPlaysFromARowAndStoresADragOrder() throws Exception {
        long id = playlist("Road Trip", paper, tram, city);
        List<String> plays = plays();
        Device device = openPlaylist("Road Trip");
        assertEquals("Road Trip\nPaper Lanterns\nMira Vale\n03:00\nLate Tram Home\nFelix Marsh\n03:00\nCity Pulse\nMC Kestrel\n03:00\n",
                shown(device, LIST));
        // Each play is recorded as "title of [queue]": a tapped row plays the whole list from that
        // track.
        tapToPlay(device, LIST, "Late Tram Home", R.id.ripItemContainer);
        assertEquals("Late Tram Home of [Paper Lanterns, Late Tram Home, City Pulse]", plays.get(0));

        // Position 0 is the header, so moving it is refused; positions 1 and 2 are the first two
        // tracks, and swapping them gives Late Tram Home, Paper Lanterns, City Pulse.
        assertFalse(drag(device, 0, 1));
        assertTrue(drag(device, 1, 2));
        device.settle();
        tapToPlay(device, LIST, "Paper Lanterns", R.id.ripItemContainer);
        assertEquals("Paper Lanterns of [Late Tram Home, Paper Lanterns, City Pulse]", plays.get(1));
        device.back();
        // After going back the stored order matches the dragged order.
        assertEquals(Arrays.asList("Late Tram Home", "Paper Lanterns", "City Pulse"), titles(id));
        // Reopening from the Library rows shows the stored order.
        tapRow(device, R.id.rvLeftMenu, "Road Trip", 0);
        assertEquals("Road Trip\nLate Tram Home\nFelix Marsh\n03:00\nPaper Lanterns\nMira Vale\n03:00\nCity Pulse\nMC Kestrel\n03:00\n",
                shown(device, LIST));
    }

    @Test
    public void aSecondLongPressWhileTheFirstGhostSlidesLeavesNoGhostBehind() {
        playlist("Road Trip", paper, tram);
        Device device = openPlaylist("Road Trip");
        ViewGroup screen = device.top().findViewById(R.id.rlPlaylistDetail);
        int children = screen.getChildCount();
        RecyclerView rows = device.top().findViewById(LIST);
        row(rows, "Paper Lanterns").findViewById(R.id.ripItemContainer).performLongClick();
        row(rows, "Late Tram Home").findViewById(R.id.ripItemContainer).performLongClick();
        // Each long press adds one ghost view to the screen, and after settling both are gone.
        assertEquals(children + 2, screen.getChildCount());
        device.settle();
        assertEquals(children, screen.getChildCount());
    }

    @Test
    public void swipeEditStoresTheTrackAndSwipeDeleteTakesItOutOfThisPlaylistOnly() {
        add(1, paper, tram);
        long id = playlist("Road Trip", paper, tram);
        Device device = openPlaylist("Road Trip");
        swipeAndTap(device, LIST, "Late Tram Home", R.id.tvEdit);
        // Edit opens the editor with the current title filled in.
        assertEquals("Late Tram Home", text(device, R.id.etTrackTitle));
        // A title of blanks only disables save.
        type(device, R.id.etTrackTitle, " ");
        assertFalse(device.top().findViewById(R.id.track_save).isEnabled());
        type(device, R.id.etTrackTitle, "Last Tram Home");
        device.tap("track_save");
        assertTrue(shown(device, LIST).contains("Last Tram Home\nFelix Marsh\n"));

        swipeAndTap(device, LIST, "Paper Lanterns", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals("Road Trip\nLast Tram Home\nFelix Marsh\n03:00\n", shown(device, LIST));
        // Delete takes the track out of this playlist only; list 1 still holds both, with the
        // edited title.
        assertEquals(Arrays.asList("Last Tram Home"), titles(id));
        assertEquals(Arrays.asList("Paper Lanterns", "Last Tram Home"), titles(1));
    }

    @Test
    public void headerAddSongsImportsCheckedLibraryTracksIntoTheList() {
        add(1, paper, tram, city, harbor());
        long id = playlist("Road Trip", paper);
        Device device = openPlaylist("Road Trip");
        device.tap("ivAddSongToPlaylist");
        int library = R.id.rvPlaylistImportTrackList;
        // Rows group under the first letter in capitals, so "harbor Lights" sits under H between C
        // and L.
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\nH\nharbor Lights\nNora Quay\n03:00\nL\nLate Tram Home\nFelix Marsh\n03:00\n"
                + "P\nPaper Lanterns\nMira Vale\n03:00\n", text(device, library));
        RecyclerView rows = device.top().findViewById(library);
        // Tracks already in the playlist are shown but disabled.
        assertFalse(row(rows, "Paper Lanterns").isEnabled());
        // "TRAM" finds "Late Tram Home", so the search ignores case.
        search(device, "TRAM");
        assertEquals("L\nLate Tram Home\nFelix Marsh\n03:00\n", text(device, library));
        device.tap(row(rows, "Late Tram Home"));
        device.tap("playlist_import");
        // Imported tracks are added after the existing ones.
        assertEquals(Arrays.asList("Paper Lanterns", "Late Tram Home"), titles(id));
        assertEquals("Road Trip\nPaper Lanterns\nMira Vale\n03:00\nLate Tram Home\nFelix Marsh\n03:00\n", shown(device, LIST));
    }

    @Test
    public void addSongsListsAnUntitledTrackUnderHashAndImportsTwoCheckedTracksWhoseIdsHashAlike() {
        // "w23kT9mLp2A" is not paper's "vQ3kT9mLp2A", though the two ids hash alike.
        add(1, paper, track("w23kT9mLp2A", "Tin Roof", "Ada Birch"), track("Qz8wE3rTy6U", "", "Ada Lowe"));
        long id = playlist("Road Trip", city);
        Device device = openPlaylist("Road Trip");
        device.tap("ivAddSongToPlaylist");
        // The track with an empty title is listed first under "#" and shows only its artist.
        assertEquals("#\nAda Lowe\n03:00\nC\nCity Pulse\nMC Kestrel\n03:00\nP\nPaper Lanterns\nMira Vale\n03:00\n"
                + "T\nTin Roof\nAda Birch\n03:00\n",
                text(device, R.id.rvPlaylistImportTrackList));
        RecyclerView rows = device.top().findViewById(R.id.rvPlaylistImportTrackList);
        device.tap(row(rows, "Paper Lanterns"));
        device.tap(row(rows, "Tin Roof"));
        device.tap("playlist_import");
        // Both checked tracks must be imported, read back through queryPlaylistDetailsSorted.
        assertEquals(Arrays.asList("City Pulse", "Paper Lanterns", "Tin Roof"),
                titlesOf(call(cb -> PlaylistDetailManager.queryPlaylistDetailsSorted(id, 2, cb))));
    }
}
