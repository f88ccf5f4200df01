package com.milelia.musicplayer.streamplayer.database.playlist;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.allTitles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.call;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titles;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.titlesOf;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    final HDTrackModel[] tracks = LibraryData.tracks();
    final HDTrackModel paper = tracks[0], tram = tracks[1], city = tracks[2];
    final HDTrackModel harbor = track("Ud7iO2pAs5F", "harbor Lights", "Nora Quay");

    @Test
    public void playlistsKeepTheirStoredOrderAndListsSortByTitle() {
        long id = playlist("Road Trip", paper, tram, harbor, city);
        assertEquals(Arrays.asList("Paper Lanterns", "Late Tram Home", "harbor Lights", "City Pulse"), titles(id));
        assertEquals(Arrays.asList("City Pulse", "harbor Lights", "Late Tram Home", "Paper Lanterns"), allTitles());
        assertEquals(Arrays.asList("City Pulse", "Late Tram Home", "Paper Lanterns", "harbor Lights"),
                titlesOf(call(cb -> PlaylistDetailManager.queryPlaylistDetailsSorted(id, 2, cb))));
        ArrayList<HDTrackModel> reversed = new ArrayList<>(Arrays.asList(city, harbor, tram, paper));
        call(cb -> PlaylistDetailManager.updateTracksIndexInPlaylist(reversed, id, cb));
        assertEquals(Arrays.asList("City Pulse", "harbor Lights", "Late Tram Home", "Paper Lanterns"), titles(id));
    }

    @Test
    public void deletesCascadeThroughTheTriggers() {
        add(1, paper, tram, city);
        long road = playlist("Road Trip", paper, tram, harbor);
        call(cb -> TrackDao.deleteTracks(new ArrayList<>(Collections.singletonList(tram)), cb));
        assertEquals(Arrays.asList("Paper Lanterns", "City Pulse"), titles(1));
        assertEquals(Arrays.asList("Paper Lanterns", "harbor Lights"), titles(road));
        // A track taken out of its last playlist goes; one still in another playlist stays.
        call(cb -> PlaylistDetailManager.deleteTracksFromPlaylist(new ArrayList<>(Arrays.asList(paper, city)), 1, cb));
        assertEquals(Arrays.asList("harbor Lights", "Paper Lanterns"), allTitles());
        call(cb -> PlaylistManager.deletePlaylist(road, cb));
        assertEquals(Collections.emptyList(), allTitles());
        assertEquals(Arrays.asList("My Library"), LibraryData.playlistTitles());
    }

    @Test
    public void reAddingKnownTracksAndMembershipsKeepsTheRestOfTheBatch() {
        add(1, paper);
        ArrayList<HDTrackModel> again = new ArrayList<>(Arrays.asList(paper, tram));
        List<Object> stored = call(cb -> TrackDao.insertTracks(again, cb));
        assertEquals(Arrays.asList(paper.getId(), tram.getId()),
                Arrays.asList(((HDTrackModel) stored.get(0)).getId(), ((HDTrackModel) stored.get(1)).getId()));
        assertTrue(tram.getId() > paper.getId());
        ArrayList<HDPlaylistModel> library = new ArrayList<>(Collections.singletonList(new HDPlaylistModel(1, 0, "", "", 2)));
        call(cb -> PlaylistDetailManager.insertTracksIntoPlaylists(again, library, cb));
        assertEquals(Arrays.asList("Paper Lanterns", "Late Tram Home"), titles(1));
    }

    @Test
    public void eachStoredChangeMovesItsCounterOnceAndAFailureMovesNone() {
        DatabaseConnection db = DatabaseConnection.getInstance();
        add(1, paper, tram);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(db.trackCount, db.playlistDetailCount));
        tram.title = "Last Tram Home";
        call(cb -> TrackDao.updateTracks(new ArrayList<>(Collections.singletonList(tram)), cb));
        assertEquals(2, db.trackCount);
        assertEquals(Arrays.asList("Last Tram Home", "Paper Lanterns"), allTitles());
        final Error[] failed = new Error[1];
        TrackDao.updateTracks(new ArrayList<>(Collections.singletonList(city)), (error, result) -> failed[0] = error);
        assertNotNull(failed[0]);
        assertEquals(2, db.trackCount);
        call(cb -> PlaylistDetailManager.updateTracksIndexInPlaylist(new ArrayList<>(Arrays.asList(tram, paper)), 1, cb));
        assertEquals(2, db.playlistDetailCount);
    }

    @Test
    public void aQueryOnAMissingTableCallsBackOnceWithTheErrorAndCreateTablesMakesThemAnew() {
        add(1, paper);
        List<Error> answers = new ArrayList<>();
        call(PlaylistDetailManager::dropTable);
        PlaylistDetailManager.queryPlaylistDetailsSorted(1, 4, (error, result) -> answers.add(error));
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertNotNull(answers.get(0));
        call(TrackDao::dropTable);
        call(PlaylistManager::dropTable);
        call(DatabaseConnection::createTables);
        assertEquals(Arrays.asList("My Library"), LibraryData.playlistTitles());
        assertEquals(Collections.emptyList(), allTitles());
    }
}
