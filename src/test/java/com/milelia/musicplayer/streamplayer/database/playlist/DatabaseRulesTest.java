/*
 * Checks the track and playlist tables through the app's own database calls under Robolectric,
 * with LibraryData storing tracks, building playlists and reading them back. Each test adds tracks
 * to playlist 1 (shown as My Library in snapshots) or to a new playlist, changes the data, then
 * compares titles in stored order, sorted titles or a text snapshot of the whole library. Every
 * step goes through LibraryData.call, which waits for its callback, so the steps run strictly one
 * after another.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    /**
     * JUnit makes a new instance for each test, so the ids that storing sets on these models never
     * carry over between tests.
     */
    final HDTrackModel paper = paper(), tram = tram(), city = city(), harbor = harbor();

    /**
     * Returns a mutable ArrayList copy, the list type the database calls take.
     */
    static ArrayList<HDTrackModel> list(HDTrackModel... tracks) {
        return new ArrayList<>(Arrays.asList(tracks));
    }

    @Test
    public void playlistsKeepTheirStoredOrderAndListsSortByTitle() {
        long id = playlist("Road Trip", paper, tram, harbor, city);
        assertEquals(Arrays.asList("Paper Lanterns", "Late Tram Home", "harbor Lights", "City Pulse"), titles(id));
        assertEquals(Arrays.asList("City Pulse", "harbor Lights", "Late Tram Home", "Paper Lanterns"), allTitles());
        // With 2 as the sort argument, the expected order puts the lowercase harbor Lights after
        // every capitalised title, while allTitles above places it second.
        assertEquals(Arrays.asList("City Pulse", "Late Tram Home", "Paper Lanterns", "harbor Lights"),
                titlesOf(call(cb -> PlaylistDetailManager.queryPlaylistDetailsSorted(id, 2, cb))));
        call(cb -> PlaylistDetailManager.updateTracksIndexInPlaylist(list(city, harbor, tram, paper), id, cb));
        assertEquals(Arrays.asList("City Pulse", "harbor Lights", "Late Tram Home", "Paper Lanterns"), titles(id));
    }

    @Test
    public void deletesCascadeThroughTheTriggers() {
        add(1, paper, tram, city);
        long road = playlist("Road Trip", paper, tram, harbor);
        // Deleting tram from the track table also takes it out of My Library and Road Trip, as the
        // snapshot shows.
        call(cb -> TrackDao.deleteTracks(list(tram), cb));
        assertEquals("My Library: [Paper Lanterns, City Pulse]\nRoad Trip: [Paper Lanterns, harbor Lights]\n"
                + "[City Pulse, harbor Lights, Paper Lanterns]", snapshot());
        // A track taken out of its last playlist goes; one still in another playlist stays.
        call(cb -> PlaylistDetailManager.deleteTracksFromPlaylist(list(paper, city), 1, cb));
        assertEquals(Arrays.asList("harbor Lights", "Paper Lanterns"), allTitles());
        // Dropping Road Trip takes harbor Lights and Paper Lanterns with it, since neither is in
        // another playlist, while My Library stays listed though empty.
        call(cb -> PlaylistManager.deletePlaylist(road, cb));
        assertEquals("My Library: []\n[]", snapshot());
    }

    @Test
    public void reAddingKnownTracksAndMembershipsKeepsTheRestOfTheBatch() {
        add(1, paper);
        long paperId = paper.getId();
        // paper is already stored, yet the batch still returns both models and gives tram a new,
        // larger id.
        List<Object> stored = call(cb -> TrackDao.insertTracks(list(paper, tram), cb));
        assertEquals(Arrays.asList(paper, tram), stored);
        assertEquals(paperId, paper.getId());
        assertTrue(tram.getId() > paperId);
        // createdAt is the time the row was stored.
        long age = new Date().getTime() - ((HDTrackModel) call(TrackDao::queryAllByTitle).get(0)).createdAt.getTime();
        // Allows createdAt to be up to one second ahead of the test's clock and up to a minute
        // behind.
        assertTrue(age >= -1000 && age < 60000);
        ArrayList<HDPlaylistModel> library = new ArrayList<>(Arrays.asList(new HDPlaylistModel(1, 0, "", "", 2)));
        // paper is already in the library, so this checks that a repeated membership does not stop
        // tram from being added after it.
        call(cb -> PlaylistDetailManager.insertTracksIntoPlaylists(list(paper, tram), library, cb));
        assertEquals(Arrays.asList("Paper Lanterns", "Late Tram Home"), titles(1));
    }

    @Test
    public void eachStoredChangeMovesItsCounterOnceAndAFailureMovesNone() {
        DatabaseConnection db = DatabaseConnection.getInstance();
        add(1, paper, tram);
        // One insert call holding two tracks moves each counter by one, so the counters count
        // stored calls, not rows.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(db.trackCount, db.playlistDetailCount));
        tram.title = "Last Tram Home";
        call(cb -> TrackDao.updateTracks(list(tram), cb));
        assertEquals(2, db.trackCount);
        assertEquals(Arrays.asList("Last Tram Home", "Paper Lanterns"), allTitles());
        final Error[] failed = new Error[1];
        // city was never stored, so its update fails; the assertion follows with no looper idling,
        // so it expects the error callback to have run before updateTracks returns.
        TrackDao.updateTracks(list(city), (error, result) -> failed[0] = error);
        assertNotNull(failed[0]);
        assertEquals(2, db.trackCount);
        call(cb -> PlaylistDetailManager.updateTracksIndexInPlaylist(list(tram, paper), 1, cb));
        assertEquals(2, db.playlistDetailCount);
    }

    @Test
    public void aFailedCreateQueryOrInsertCallsBackOnceWithTheErrorAndCreateTablesMakesThemAnew() {
        add(1, paper);
        List<Error> answers = new ArrayList<>();
        // The tables already exist here, so this create is expected to be one of the three errors
        // counted below.
        DatabaseConnection.createTables((error, result) -> answers.add(error));
        call(PlaylistDetailManager::dropTable);
        PlaylistDetailManager.queryPlaylistDetailsSorted(1, 4, (error, result) -> answers.add(error));
        ArrayList<HDPlaylistModel> library = new ArrayList<>(Arrays.asList(new HDPlaylistModel(1, 0, "", "", 2)));
        PlaylistDetailManager.insertTracksIntoPlaylists(list(tram), library, (error, result) -> answers.add(error));
        // Idles the full two seconds instead of stopping at the first answer, so a second callback
        // from any one call would push the count above three.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, answers.size());
        assertFalse(answers.contains(null));
        call(TrackDao::dropTable);
        call(PlaylistManager::dropTable);
        // With all three tables dropped, createTables succeeds, and the snapshot shows it also
        // recreates the My Library playlist.
        call(DatabaseConnection::createTables);
        assertEquals("My Library: []\n[]", snapshot());
    }
}
