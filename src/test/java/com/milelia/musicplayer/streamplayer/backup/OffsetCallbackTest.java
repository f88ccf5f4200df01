/*
 * Robolectric tests of the overwrite restore. overwrite passes a backup JSON to
 * JsonSyncStore.loadFromJson, wrapping the caller's callback in an OffsetCallback. The tests then
 * read the library back through LibraryData's call and snapshot. One backup lacks a My Library
 * playlist; the other lacks every list.
 */
package com.milelia.musicplayer.streamplayer.backup;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.JsonSyncStore;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules an overwrite restore rests on, on backups made for them. */
@RunWith(RobolectricTestRunner.class)
public class OffsetCallbackTest {
    /** Imports the backup as the restore sheet's overwrite does once the tables are made anew. */
    static void overwrite(JSONObject backup, BackupCallback callback) {
        // The caller's callback is reached only through OffsetCallback, which also holds the app's
        // BackupManager.
        JsonSyncStore.getInstance().loadFromJson(backup, new OffsetCallback(BackupManager.getInstance(RuntimeEnvironment.getApplication()), callback));
    }

    @Test
    public void anOldBackupWithoutMyLibraryKeepsTrackIdsAndGetsItsPlaylistsAfterMyLibrary() throws Exception {
        // The second track has only an id and a trackId. The one playlist has id 1, and the backup
        // holds no My Library playlist.
        JSONObject backup = new JSONObject("{\"tracks\": [{\"id\": 5, \"trackId\": \"vQ3kT9mLp2A\", \"duration\": 214, \"createAt\": 0,"
                + " \"title\": \"Paper Lanterns\", \"artist\": \"Mira Vale\", \"artwork\": \"a\", \"streamingUrl\": \"\", \"playHit\": 0,"
                + " \"tIndex\": 0}, {\"id\": 6, \"trackId\": \"no title\"}],"
                + " \"playlists\": [{\"id\": 1, \"pIndex\": 0, \"pOnlinePlaylistId\": \"\", \"pTitle\": \"Road Trip\"}],"
                + " \"playlistdetails\": [{\"pdId\": 1, \"pdTrackId\": 5, \"pdPlaylistId\": 1, \"pdIndex\": 0}]}");
        call(cb -> overwrite(backup, (error, result) -> cb.onResult(error, null)));
        // My Library comes first and is empty. Road Trip holds only the complete track, and the
        // track with only a trackId is not in the track list.
        assertEquals("My Library: []\nRoad Trip: [Paper Lanterns]\n[Paper Lanterns]", snapshot());
        HDPlaylistModel road = (HDPlaylistModel) call(PlaylistManager::queryAllPlaylists).get(1);
        // The backup's playlist id 1 becomes 2, since My Library is placed before it.
        assertEquals(2, road.getId());
        assertEquals(4, road.type);
        // The track keeps its backup id 5, unlike the playlist.
        assertEquals(5, ((HDTrackModel) call(TrackDao::queryAllByTitle).get(0)).getId());
    }

    @Test
    public void aBackupMissingAListFailsTheImport() {
        final Error[] answer = new Error[1];
        // An empty object has none of tracks, playlists or playlistdetails. answer is read right
        // after the call, so the error must arrive before overwrite returns.
        overwrite(new JSONObject(), (error, result) -> answer[0] = error);
        assertNotNull(answer[0]);
    }
}
