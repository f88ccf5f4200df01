/*
 * Tests the three library track lists, each opened from its Library tab row: how they sort and
 * group rows, search filtering, tap-to-play, swipe to edit or delete, long-press drag copies and
 * the pull-down search gesture. Expected list text is each row's section letter, title, artist and
 * duration, joined by newlines. Recently Added has no letter lines and is ordered by time added.
 * plays() records each play request as "title of [list]", so a test can check which list a tap
 * handed to the player.
 */
package com.milelia.musicplayer.streamplayer.screens.allmymusic.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** All My Music, My Library and Recently Added, each opened from its Library tab row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TrackListsTest {
    /**
     * LIST and ROW are the track list and row container ids shared by the My Library and All My
     * Music tests.
     */
    static final int LIST = R.id.rvMyLiraryTrackList, ROW = R.id.llItemContainer;
    static final String CITY = "C\nCity Pulse\nMC Kestrel\n03:00\n", TRAM = "L\nLate Tram Home\nFelix Marsh\n03:00\n",
            PAPER = "P\nPaper Lanterns\nMira Vale\n03:00\n";
    /**
     * Fresh models for each test, since JUnit creates a new instance of the class for every test
     * method.
     */
    final HDTrackModel paper = paper(), tram = tram(), city = city(), harbor = harbor();

    @Test
    public void allMyMusicListsByTitleUnderLettersFiltersPlaysEditsAndDeletes() {
        add(1, paper, harbor);
        long id = playlist("Road Trip", city, tram, harbor);
        List<String> plays = plays();
        Device device = openLibraryRow("All My Music");
        // Titles sort without regard to case, so "harbor Lights" falls under H between City Pulse
        // and Late Tram Home.
        assertEquals(CITY + "H\nharbor Lights\nNora Quay\n03:00\n" + TRAM + PAPER, shown(device, LIST));
        search(device, "la");
        // "la" matches Late Tram Home and Paper Lanterns without regard to case, and neither City
        // Pulse nor harbor Lights.
        assertEquals(TRAM + PAPER, shown(device, LIST));
        tapToPlay(device, LIST, "Late Tram Home", ROW);
        // The tapped track plays within the filtered rows only, not the whole library.
        assertEquals("Late Tram Home of [Late Tram Home, Paper Lanterns]", plays.get(0));

        // Back on the screen the filter is cleared.
        swipeAndTap(device, LIST, "harbor Lights", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals(CITY + TRAM + PAPER, shown(device, LIST));
        // Deleting from All My Music also removes the track from Road Trip, leaving two titles
        // there.
        assertEquals(Arrays.asList("City Pulse", "Late Tram Home"), titles(id));
        swipeAndTap(device, LIST, "Paper Lanterns", R.id.tvEdit);
        type(device, R.id.etTrackArtist, "Mira Vale & Co");
        device.tap("track_save");
        assertEquals(CITY + TRAM + PAPER.replace("Vale", "Vale & Co"), shown(device, LIST));
    }

    @Test
    public void myLibraryListsPlaylistOneByTitleAndDeleteKeepsTracksOfOtherPlaylists() {
        add(1, tram, paper, city);
        playlist("Road Trip", paper);
        List<String> plays = plays();
        Device device = openLibraryRow("My Library");
        assertEquals(CITY + TRAM + PAPER, shown(device, LIST));
        tapToPlay(device, LIST, "City Pulse", ROW);
        // The played list is My Library's rows in title order.
        assertEquals("City Pulse of [City Pulse, Late Tram Home, Paper Lanterns]", plays.get(0));
        swipeAndTap(device, LIST, "Paper Lanterns", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        swipeAndTap(device, LIST, "Late Tram Home", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals(CITY, shown(device, LIST));
        // Paper Lanterns is still stored because Road Trip holds it. Late Tram Home, which only My
        // Library held, is gone entirely.
        assertEquals(Arrays.asList("City Pulse", "Paper Lanterns"), allTitles());
    }

    @Test
    public void anUntitledTrackListsUnderHashAndDeletesOnAllMyMusicAndMyLibrary() {
        add(1, paper);
        playlist("Road Trip", track("Qz8wE3rTy6U", "", "Ada Lowe"));
        Device device = openLibraryRow("All My Music");
        // A track with an empty title is grouped under "#" ahead of the letters, and its row shows
        // only the artist and duration.
        assertEquals("#\nAda Lowe\n03:00\n" + PAPER, shown(device, LIST));
        swipeAndTap(device, LIST, "Ada Lowe", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals(PAPER, shown(device, LIST));
        device.back();
        add(1, track("Pk2sD4fGh8J", "", "Ben Row"));
        tapRow(device, R.id.rvLeftMenu, "My Library", 0);
        // The same grouping holds on My Library for a track added after the screen was first
        // opened.
        assertEquals("#\nBen Row\n03:00\n" + PAPER, shown(device, LIST));
        swipeAndTap(device, LIST, "Ben Row", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals(PAPER, shown(device, LIST));
    }

    @Test
    public void recentlyAddedListsNewestFirstPlaysEditsAndDeletes() throws Exception {
        add(1, paper);
        Thread.sleep(1100); // createAt has whole seconds
        add(1, tram);
        List<String> plays = plays();
        Device device = openLibraryRow("Recently Added");
        int list = R.id.rvRecentlyTrackList;
        // Newest first, with the "L" and "P" letter lines stripped, since this list has no section
        // headers.
        assertEquals((TRAM + PAPER).replaceAll("[LP]\n", ""), shown(device, list));
        tapToPlay(device, list, "Paper Lanterns", ROW);
        // The played list follows the screen's newest-first order.
        assertEquals("Paper Lanterns of [Late Tram Home, Paper Lanterns]", plays.get(0));
        swipeAndTap(device, list, "Paper Lanterns", R.id.tvEdit);
        type(device, R.id.etTrackTitle, "Paper Lanterns (Live)");
        device.tap("track_save");
        swipeAndTap(device, list, "Late Tram Home", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals("Paper Lanterns (Live)\nMira Vale\n03:00\n", shown(device, list));
        // After the rename and the delete, only the renamed track is left in storage.
        assertEquals(Arrays.asList("Paper Lanterns (Live)"), allTitles());
    }

    @Test
    public void aSecondLongPressWhileTheFirstRowDropsLeavesNoCopyOnMyLibraryOrRecentlyAdded() {
        add(1, paper, tram);
        Device device = openLibraryRow("My Library");
        // Each screen is checked in turn. Both must end with no drag copy left in their layouts.
        assertEquals(0, copiesLeft(device, LIST, R.id.rlMyLibrary));
        device.back();
        tapRow(device, R.id.rvLeftMenu, "Recently Added", 0);
        assertEquals(0, copiesLeft(device, R.id.rvRecentlyTrackList, R.id.rlRecentlyAdded));
    }

    /** Long-presses two rows, the second while the first's copy drops; the copies left in the layout. */
    static int copiesLeft(Device device, int listId, int layoutId) {
        // Counts the layout's children before the two long presses and after settling. Any rise is
        // a drag copy that was never removed.
        ViewGroup layout = device.top().findViewById(layoutId), list = device.top().findViewById(listId);
        int views = layout.getChildCount();
        row(list, "Paper Lanterns").findViewById(ROW).performLongClick();
        row(list, "Late Tram Home").findViewById(ROW).performLongClick();
        device.settle();
        return layout.getChildCount() - views;
    }

    @Test
    public void aSecondFingerOnTheSearchSwipeCountsFromWhereItTouchedDown() {
        add(1, paper);
        Device device = openLibraryRow("My Library");
        ViewGroup swipe = device.top().findViewById(R.id.refreshLayout);
        // One gesture: the first finger goes down at 100 and moves to 110, the second goes down at
        // 300 and moves to 305. Counting each finger from where it touched down gives 10 + 5 = 15,
        // the expected search height.
        long down = SystemClock.uptimeMillis();
        fingers(swipe, down, MotionEvent.ACTION_DOWN, 100);
        fingers(swipe, down, MotionEvent.ACTION_MOVE, 110);
        // A pointer-down action carries the index of the new pointer, here 1, shifted into the
        // action's index bits.
        fingers(swipe, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 300);
        fingers(swipe, down, MotionEvent.ACTION_MOVE, 110, 305);
        assertEquals(15, device.top().findViewById(R.id.rlParentSearchView).getLayoutParams().height);
    }

    /** Sends one touch event with a finger at each of these heights. */
    static void fingers(ViewGroup group, long down, int action, float... ys) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        // Pointer ids follow array order and all fingers share x 50, so only the heights vary.
        for (int i = 0; i < ys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50;
            coords[i].y = ys[i];
        }
        // Every event of the gesture shares the down time, as MotionEvent expects. Pressure and
        // size are 1, and meta state and flags are 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        group.dispatchTouchEvent(event);
        // The event is recycled to the pool once dispatched, since nothing keeps it.
        event.recycle();
    }
}
