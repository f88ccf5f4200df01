package com.milelia.musicplayer.streamplayer.screens.allmymusic.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.allTitles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.row;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.search;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.shown;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.swipeAndTap;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.tapToPlay;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.LibraryData;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.LeftMenuFragmentTest;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** All My Music, My Library and Recently Added, each opened from its Library tab row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TrackListsTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    final HDTrackModel[] tracks = LibraryData.tracks();
    final HDTrackModel paper = tracks[0], tram = tracks[1], city = tracks[2];

    final HDTrackModel harbor = track("Ud7iO2pAs5F", "harbor Lights", "Nora Quay");

    /** Opens a list screen from its row in the Library tab. */
    static RecyclerView open(Device device, String row, int listId) {
        device.tap(row((RecyclerView) device.top().findViewById(R.id.rvLeftMenu), row));
        return device.top().findViewById(listId);
    }

    @Test
    public void allMyMusicListsByTitleUnderLettersFiltersPlaysEditsAndDeletes() {
        add(1, paper, harbor);
        long id = playlist("Road Trip", city, tram, harbor);
        List<String> plays = LibraryData.plays();
        Device device = LeftMenuFragmentTest.openLibrary();
        RecyclerView list = open(device, "All My Music", R.id.rvMyLiraryTrackList);
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\nH\nharbor Lights\nNora Quay\n03:00\nL\nLate Tram Home\nFelix Marsh\n03:00\n"
                + "P\nPaper Lanterns\nMira Vale\n03:00\n", shown(list));
        search(device, "la");
        assertEquals("L\nLate Tram Home\nFelix Marsh\n03:00\nP\nPaper Lanterns\nMira Vale\n03:00\n", shown(list));
        tapToPlay(device, row(list, "Late Tram Home").findViewById(R.id.llItemContainer));
        assertEquals("Late Tram Home of [Late Tram Home, Paper Lanterns]", plays.get(0));

        // Back on the screen the filter is cleared.
        swipeAndTap(device, list, "harbor Lights", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\nL\nLate Tram Home\nFelix Marsh\n03:00\nP\nPaper Lanterns\nMira Vale\n03:00\n",
                shown(list));
        assertEquals(Arrays.asList("City Pulse", "Late Tram Home"), titles(id));

        swipeAndTap(device, list, "Paper Lanterns", R.id.tvEdit);
        ((EditText) device.top().findViewById(R.id.etTrackArtist)).setText("Mira Vale & Co");
        device.tap("track_save");
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\nL\nLate Tram Home\nFelix Marsh\n03:00\nP\nPaper Lanterns\nMira Vale & Co\n03:00\n",
                shown(list));
    }

    @Test
    public void myLibraryListsPlaylistOneByTitleAndDeleteKeepsTracksOfOtherPlaylists() {
        add(1, tram, paper, city);
        playlist("Road Trip", paper);
        List<String> plays = LibraryData.plays();
        Device device = LeftMenuFragmentTest.openLibrary();
        RecyclerView list = open(device, "My Library", R.id.rvMyLiraryTrackList);
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\nL\nLate Tram Home\nFelix Marsh\n03:00\nP\nPaper Lanterns\nMira Vale\n03:00\n", shown(list));
        tapToPlay(device, row(list, "City Pulse").findViewById(R.id.llItemContainer));
        assertEquals("City Pulse of [City Pulse, Late Tram Home, Paper Lanterns]", plays.get(0));

        swipeAndTap(device, list, "Paper Lanterns", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        swipeAndTap(device, list, "Late Tram Home", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals("C\nCity Pulse\nMC Kestrel\n03:00\n", shown(list));
        assertEquals(Arrays.asList("City Pulse", "Paper Lanterns"), allTitles());
    }

    @Test
    public void recentlyAddedListsNewestFirstPlaysEditsAndDeletes() throws Exception {
        add(1, paper);
        Thread.sleep(1100); // createAt has whole seconds
        add(1, tram);
        List<String> plays = LibraryData.plays();
        Device device = LeftMenuFragmentTest.openLibrary();
        RecyclerView list = open(device, "Recently Added", R.id.rvRecentlyTrackList);
        assertEquals("Late Tram Home\nFelix Marsh\n03:00\nPaper Lanterns\nMira Vale\n03:00\n", shown(list));
        tapToPlay(device, row(list, "Paper Lanterns").findViewById(R.id.llItemContainer));
        assertEquals("Paper Lanterns of [Late Tram Home, Paper Lanterns]", plays.get(0));

        swipeAndTap(device, list, "Paper Lanterns", R.id.tvEdit);
        ((EditText) device.top().findViewById(R.id.etTrackTitle)).setText("Paper Lanterns (Live)");
        device.tap("track_save");
        swipeAndTap(device, list, "Late Tram Home", R.id.tvDelete);
        device.tap("ripSongDeleteYes");
        assertEquals("Paper Lanterns (Live)\nMira Vale\n03:00\n", shown(list));
        assertEquals(Arrays.asList("Paper Lanterns (Live)"), allTitles());
    }
}
