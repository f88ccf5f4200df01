/*
 * Reads and writes the PlaylistDetail table, whose rows link a Track row to a Playlist row with a
 * position, and supplies its schema, trigger and migration SQL to DatabaseHelper. Reads and
 * updates either run inline, taking a connection from DatabaseConnection, working in a
 * transaction, closing it and calling the listener before returning, or hand a statement to
 * DatabaseConnection.query; inserts go to DatabaseConnection.insert as a PendingWrite. Successful
 * writes bump DatabaseConnection's change counters. The one instance method,
 * checkTracksInPlaylists, runs on an AsyncTask and cancels the task it started before; the
 * instance lives on HDApplication.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.util.ArrayList;
import java.util.HashMap;

public final class PlaylistDetailManager {

    /**
     * The UNIQUE pair lets a track appear at most once in a playlist; pdTrackId holds a Track row
     * id, matched against Track.id by the join queries and the trigger below.
     */
    public static String CREATE_TABLE_SQL
            = "CREATE TABLE PlaylistDetail( "
            + "pdId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "pdTrackId integer not null, "
            + "pdPlaylistId integer not null, "
            + "pdIndex integer null, "
            + "UNIQUE (pdPlaylistId, pdTrackId));";

    // after a detail row is deleted, delete its track once no detail row refers to it
    public static String CREATE_TRIGGER_SQL
            = "CREATE TRIGGER IF NOT EXISTS trigger_delete_track_in_track_when_delete_track_in_playlist_details "
            + "AFTER DELETE ON PlaylistDetail "
            + "BEGIN "
            + "DELETE FROM Track "
            + "WHERE ((SELECT COUNT(*) FROM PlaylistDetail WHERE pdTrackId = old.pdTrackId) = 0) "
            + "AND (id = old.pdTrackId); "
            + "END;";

    // shifts every playlist reference by one, matching the renumbered Playlist rows
    public static String UPDATE_PLAYLIST_ID_SQL
            = "UPDATE PlaylistDetail "
            + "SET pdPlaylistId = pdPlaylistId + 1 "
            + "WHERE pdPlaylistId > 0";

    /**
     * The task last started by checkTracksInPlaylists, kept so the next call can cancel it.
     */
    private AsyncTask currentTask;

    /**
     * Created on first call and kept on HDApplication.trackDatabase, so later calls return that
     * same object.
     */
    public static PlaylistDetailManager getInstance() {
        if (HDApplication.getInstance().trackDatabase == null) {
            HDApplication.getInstance().trackDatabase = new PlaylistDetailManager();
        }
        return HDApplication.getInstance().trackDatabase;
    }

    /**
     * Turns each row into an HDPlaylistDetailItem in cursor order; an empty cursor yields an empty
     * list because moveToFirst leaves it after the last row, and a closed cursor is not read at
     * all. The cursor stays open for the caller to close.
     */
    public static ArrayList<Object> readDetailItems(Cursor cursor) {
        ArrayList<Object> hdModels = new ArrayList<>();
        if (!cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HDPlaylistDetailItem playlistDetailItem = new HDPlaylistDetailItem(
                        cursor.getLong(cursor.getColumnIndex("pdId"))
                        , cursor.getLong(cursor.getColumnIndex("pdTrackId"))
                        , cursor.getLong(cursor.getColumnIndex("pdPlaylistId"))
                        , cursor.getLong(cursor.getColumnIndex("pdIndex")));
                hdModels.add(playlistDetailItem);
                cursor.moveToNext();
            }
        }
        return hdModels;
    }

    /**
     * Same walk as readDetailItems, collecting only the artwork column as strings, so the query
     * must select a column named artwork.
     */
    private static ArrayList<Object> readArtworks(Cursor cursor) {
        ArrayList<Object> artworks = new ArrayList<>();
        if (!cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                artworks.add(cursor.getString(cursor.getColumnIndex("artwork")));
                cursor.moveToNext();
            }
        }
        return artworks;
    }

    /**
     * Inserts the given detail items; the result goes to resultListener.
     */
    public static void insertDetailItems(
            ArrayList<HDPlaylistDetailItem> hdPlaylistDetailItems
            , ResultCallback resultListener) {
        ArrayList<ContentValues> hdValues = new ArrayList<>();
        ArrayList<HDModel> hdModels = new ArrayList<>();
        for (int position = 0; position < hdPlaylistDetailItems.size(); position++) {
            ContentValues values = new ContentValues();
            HDPlaylistDetailItem hdPlaylistDetailItem = hdPlaylistDetailItems.get(position);
            // the database assigns the id unless one is given
            if (hdPlaylistDetailItem.getId() > 0) {
                values.put("pdId", hdPlaylistDetailItem.getId());
            }
            values.put("pdTrackId", hdPlaylistDetailItem.trackId);
            values.put("pdPlaylistId", hdPlaylistDetailItem.playlistId);
            values.put("pdIndex", hdPlaylistDetailItem.sortIndex);

            hdValues.add(values);
            // The models passed along carry id 0 even when a row id was given above; their other
            // fields are copied from the input.
            hdModels.add(new HDPlaylistDetailItem(
                    0
                    , hdPlaylistDetailItem.trackId
                    , hdPlaylistDetailItem.playlistId
                    , hdPlaylistDetailItem.sortIndex));
        }
        // Nothing is written here: the rows and models go to DatabaseConnection.insert as one
        // PendingWrite, which reports to resultListener.
        DatabaseConnection.getInstance().insert(
                new PendingWrite(hdValues, hdModels, "PlaylistDetail"), resultListener);
    }

    // reads every row of the PlaylistDetail table
    public static void queryAllDetails(
            ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        try {
            db.beginTransaction();
            String sqlStatement = String.format("SELECT * FROM %s", "PlaylistDetail");
            Cursor cursor = db.rawQuery(sqlStatement, null);
            db.setTransactionSuccessful();
            // The listener is called inside the transaction, after readDetailItems has consumed
            // the cursor and before it is closed; the statement has no ORDER BY, so row order is
            // whatever SQLite returns.
            resultListener.onResult(null, readDetailItems(cursor));
            cursor.close();
        } catch (Exception e) {
            resultListener.onResult(new Error(e.getMessage()), null);
        } finally {
            db.endTransaction();
        }
        // Closed after the transaction ends, whether or not the read failed.
        DatabaseConnection.getInstance().closeDatabase();
    }

    /**
     * Reads the artwork of every track in the playlist, sorted by title when sortType is 2.
     */
    public static void queryPlaylistArtworks(
            long playlistId
            , int sortType
            , ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        ArrayList<Object> artworks = new ArrayList<>();
        Error error = null;
        try {
            db.beginTransaction();
            // Any sortType other than 2 keeps the pdIndex order; PlaylistMenuCallback passes 4 for
            // this.
            String orderBy = "pdIndex ASC"; // default
            if (sortType == 2) {
                orderBy = "title COLLATE NOCASE ASC";
            }

            // The inner join drops detail rows whose track is no longer in Track, and playlistId
            // is formatted in with %d, so the query yields one artwork per remaining track of that
            // playlist.
            String sqlStatement = String.format(
                    "SELECT %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = %d ORDER BY %s"
                    , "artwork"
                    , "PlaylistDetail"
                    , "Track"
                    , "pdTrackId"
                    , "id"
                    , "pdPlaylistId"
                    , playlistId
                    , orderBy);
            // The compiled statement is not kept; a malformed statement throws here and is
            // reported as the error.
            db.compileStatement(sqlStatement);
            Cursor cursor = db.rawQuery(sqlStatement, null);
            artworks = readArtworks(cursor);
            cursor.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } finally {
            db.endTransaction();
        }
        DatabaseConnection.getInstance().closeDatabase();

        // An error is reported once, in place of the success call.
        resultListener.onResult(error, error == null ? artworks : null);
    }

    public static void queryPlaylistDetailsSorted(
            long playlistId
            , int sortType
            , ResultCallback resultListener) {
        // sortType 2 orders by Track.title as stored, case-sensitive unlike the NOCASE order in
        // queryPlaylistArtworks; any other value keeps pdIndex order.
        String orderBy = "PlaylistDetail.pdIndex";
        if (sortType == 2) {
            orderBy = "Track.title";
        }
        String sqlStatement = String.format(
                "SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s WHERE %s.%s = %s ORDER BY %s"
                , "PlaylistDetail"
                , "Track"
                , "PlaylistDetail"
                , "pdTrackId"
                , "Track"
                , "id"
                , "PlaylistDetail"
                , "pdPlaylistId"
                , playlistId
                , orderBy);
        // DatabaseConnection.query runs the statement and reports to resultListener; the rows
        // carry the columns of both joined tables.
        DatabaseConnection.getInstance().query(sqlStatement, resultListener);
    }

    public static void queryPlaylistTracksByTitle(
            long playlistId
            , ResultCallback resultListener) {
        // Builds the same statement as queryPlaylistDetailsSorted does with sortType 2.
        String sqlStatement = String.format(
                "SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s WHERE %s.%s = %s ORDER BY %s.%s"
                , "PlaylistDetail"
                , "Track"
                , "PlaylistDetail"
                , "pdTrackId"
                , "Track"
                , "id"
                , "PlaylistDetail"
                , "pdPlaylistId"
                , playlistId
                , "Track"
                , "title");
        DatabaseConnection.getInstance().query(sqlStatement, resultListener);
    }

    // reads the detail rows that refer to the given track
    public static void queryDetailsForTrack(long trackId, ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        try {
            db.beginTransaction();
            // trackId is the Track row id, the value pdTrackId holds, not the track's getTrackId()
            // string.
            String sqlStatement = String.format(
                    "SELECT * FROM %s WHERE %s = %d"
                    , "PlaylistDetail", "pdTrackId", trackId);
            Cursor cursor = db.rawQuery(sqlStatement, null);
            db.setTransactionSuccessful();
            resultListener.onResult(null, readDetailItems(cursor));
            cursor.close();
        } catch (Exception e) {
            resultListener.onResult(new Error(e.getMessage()), null);
        } finally {
            db.endTransaction();
        }
        DatabaseConnection.getInstance().closeDatabase();
    }

    /**
     * Adds every track to every given playlist, indexed by its position in tracks.
     */
    public static void insertTracksIntoPlaylists(
            ArrayList<HDTrackModel> tracks
            , ArrayList<HDPlaylistModel> hdPlaylistModels
            , ResultCallback resultListener) {
        ArrayList<ContentValues> values = new ArrayList<>();
        ArrayList<HDModel> hdModels = new ArrayList<>();
        // Rows go out playlist by playlist, each track taking its position in tracks as pdIndex: 2
        // playlists and 3 tracks give 6 rows, with pdIndex 0, 1, 2 in each playlist. If either
        // list is empty, an empty PendingWrite is still handed on.
        for (int indexPlaylist = 0; indexPlaylist < hdPlaylistModels.size(); indexPlaylist++) {
            HDPlaylistModel hdPlaylist = hdPlaylistModels.get(indexPlaylist);
            for (int indexTrack = 0; indexTrack < tracks.size(); indexTrack++) {
                ContentValues value = new ContentValues();
                HDTrackModel hdTrack = tracks.get(indexTrack);
                value.put("pdTrackId", hdTrack.getId());
                value.put("pdPlaylistId", hdPlaylist.getId());
                value.put("pdIndex", indexTrack);   // indexTrack = trackIndexInPlaylist
                values.add(value);
                hdModels.add(new HDPlaylistDetailItem(0, hdTrack.getId(), hdPlaylist.getId(),
                        indexTrack));
            }
        }
        DatabaseConnection.getInstance().insert(
                new PendingWrite(values, hdModels, "PlaylistDetail"), resultListener);
    }

    /**
     * Stores the order of the given list as the playlist's order: the track at position i gets
     * pdIndex i in that playlist. All or nothing, like deleteTracksFromPlaylist; on success the
     * listener gets the tracks.
     */
    public static void updateTracksIndexInPlaylist(
            ArrayList<HDTrackModel> hdTrackModels
            , long playlistId
            , ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        Error error = null;
        try {
            db.beginTransaction();
            // Each update must touch a row: a track not in the playlist sets the error and stops
            // the loop, and the unmarked transaction rolls back the updates already made. An empty
            // list updates nothing and succeeds with an empty result.
            for (int index = 0; index < hdTrackModels.size(); index++) {
                ContentValues values = new ContentValues();
                values.put("pdIndex", index);
                int rowsUpdated = db.update("PlaylistDetail", values, "pdTrackId = ? AND pdPlaylistId = ?"
                        , new String[]{String.valueOf(hdTrackModels.get(index).getId()), String.valueOf(playlistId)});
                if (rowsUpdated <= 0) {
                    error = new Error("Error on update some Tracks");
                    break;
                }
            }
            if (error == null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } finally {
            db.endTransaction();
        }
        DatabaseConnection.getInstance().closeDatabase();
        if (error != null) {
            resultListener.onResult(error, null);
            return;
        }
        // Only success reaches here; it bumps the PlaylistDetail change counter and hands back the
        // same tracks in their new order.
        DatabaseConnection.getInstance().playlistDetailCount++;
        resultListener.onResult(null, new ArrayList<Object>(hdTrackModels));
    }

    public static void deleteTracksFromPlaylist(
            ArrayList<HDTrackModel> hdTrackModels
            , long playlistId
            , ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        try {
            db.beginTransaction();
            boolean error = false;
            // Stops at the first track with no row in the playlist; the transaction is then left
            // unmarked, so deletions already made roll back.
            for (int index = 0; index < hdTrackModels.size(); index++) {
                // Each deleted row fires the PlaylistDetail trigger, which also deletes the Track
                // row once no playlist refers to it: a track in playlists 1 and 3 removed from 3
                // keeps its Track row.
                int rowDeleted = db.delete("PlaylistDetail"
                        , String.format("%s = %s AND %s = %s"
                                , "pdTrackId"
                                , hdTrackModels.get(index).getId()
                                , "pdPlaylistId"
                                , playlistId)
                        , null);
                if (rowDeleted == 0) {
                    error = true;
                    break;
                }
            }
            // The error is reported once, and the finally block still ends the unmarked
            // transaction.
            if (error) {
                resultListener.onResult(new Error("Error on delete some Tracks"), null);
                return;
            } else {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            resultListener.onResult(new Error(e.getMessage()), null);
            return;
        } finally {
            db.endTransaction();
        }
        DatabaseConnection.getInstance().closeDatabase();
        // The Track counter is bumped too, since the trigger may have removed tracks.
        DatabaseConnection.getInstance().playlistCount++;
        DatabaseConnection.getInstance().playlistDetailCount++;
        DatabaseConnection.getInstance().trackCount++;
        resultListener.onResult(null, null);
    }

    /**
     * Drops the PlaylistDetail table.
     */
    public static void dropTable(ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        Error error = null;
        try {
            db.beginTransaction();
            // IF EXISTS makes dropping an absent table succeed; SQLite drops the table's trigger
            // along with it.
            db.execSQL("DROP TABLE IF EXISTS PlaylistDetail");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } catch (Throwable e) {
            // other throwables are swallowed; the transaction is still ended below
        } finally {
            // Guards endTransaction in case the transaction was never begun.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        DatabaseConnection.getInstance().closeDatabase();
        // An error is reported once, in place of the success call.
        resultListener.onResult(error, null);
    }

    /**
     * Looks up, in the background, the playlist detail rows of each given track.
     * The callback gets a list whose only element maps each trackId to its detail rows,
     * or to null when the track is not stored.
     */
    public final void checkTracksInPlaylists(ArrayList<HDTrackModel> hdTracks
            , ResultCallback resultListener) {
        // The task holds the listener until it delivers: callers pass it inline (the backup merge
        // among them), and a listener held only weakly could be collected before the result.
        if (currentTask != null) {
            // cancel(true) interrupts the earlier task, and AsyncTask then skips its
            // onPostExecute, so a pending earlier result is never delivered.
            currentTask.cancel(true);
        }
        AsyncTask task = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // Runs off the main thread; params is the one-element array given to execute
                // below.
                return queryTracks((ArrayList[]) params);
            }

            @Override
            protected final void onPostExecute(Object result) {
                // Runs on the main thread; a null result means queryTracks hit an exception.
                ArrayList<Object> hdModels = (ArrayList<Object>)result;
                ResultCallback callback = resultListener;
                if (callback != null) {
                    if (hdModels != null) {
                        callback.onResult(null, hdModels);
                    } else {
                        callback.onResult(new Error("Error in check"), null);
                    }
                }

            }

            // Tracks are matched by getTrackId(), not by their row id. A stored track that is in
            // no playlist gets one placeholder item with id 0, its row id and playlist 0. This keeps "stored
            // but in no playlist" apart from "not stored", which maps to null. Duplicate trackIds
            // overwrite earlier map entries.
            private ArrayList<Object> queryTracks(ArrayList<HDTrackModel>... arguments) {
                ArrayList<HDTrackModel> tracks = arguments[0];
                ArrayList<Object> hdModelsResult = null;
                SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
                HashMap<String, ArrayList<Object>> hashMap = new HashMap<>();
                try {
                    // Each input track costs one Track lookup by its string trackId, plus one
                    // PlaylistDetail lookup per matching Track row.
                    for (int trackIndex = 0; trackIndex < tracks.size(); ++trackIndex) {
                        // select trackId in Tracks
                        String sqlStatement = String.format(
                                "SELECT * FROM %s WHERE %s = ?"
                                , "Track", "trackId");
                        // The compiled statement is not kept; this only makes a malformed
                        // statement throw before rawQuery.
                        db.compileStatement(sqlStatement);
                        Cursor cursor = db.rawQuery(sqlStatement,
                                new String[]{tracks.get(trackIndex).getTrackId()});
                        ArrayList<Object> hdModelsTrack = TrackDao.cursorToTracks(cursor);
                        cursor.close();
                        if (hdModelsTrack.size() > 0) {
                            // check all found trackId and get list of rows in PlaylistDetail of each track
                            for (int indexTrack = 0; indexTrack < hdModelsTrack.size(); indexTrack++) {
                                HDTrackModel hdTrackModel = (HDTrackModel) hdModelsTrack.get(indexTrack);
                                String sqlStatementPlaylistDetail = String.format(
                                        "SELECT * FROM %s WHERE %s = %s"
                                        , "PlaylistDetail", "pdTrackId", hdTrackModel.getId());
                                Cursor cursorPlaylistDetails = DatabaseConnection.getInstance()
                                        .openDatabase().rawQuery(sqlStatementPlaylistDetail, null);
                                ArrayList<Object> hdModelsPlaylistDetailsItem = PlaylistDetailManager.readDetailItems(cursorPlaylistDetails);
                                cursorPlaylistDetails.close();
                                if (hdModelsPlaylistDetailsItem.size() == 0) {
                                    hdModelsPlaylistDetailsItem.add(new HDPlaylistDetailItem(0
                                            , hdTrackModel.getId()
                                            , 0
                                            , 0));
                                }
                                // When several stored rows share the trackId, each one's list goes
                                // under the same key, so the last row read is the one kept.
                                hashMap.put(hdTrackModel.getTrackId()
                                        , hdModelsPlaylistDetailsItem);
                            }
                        } else {
                            hashMap.put(tracks.get(trackIndex).getTrackId(), null);
                        }
                    }

                } catch (Exception e) {
                    // Any exception abandons the partial map and yields null, which onPostExecute
                    // reports as an error.
                    return hdModelsResult;
                }
                DatabaseConnection.getInstance().closeDatabase();
                // The map is wrapped in a one-element list to fit ResultCallback's
                // ArrayList<Object> result.
                hdModelsResult = new ArrayList<>();
                hdModelsResult.add(hashMap);
                return hdModelsResult;
            }
        };
        // execute returns the task itself, which is kept so the next call can cancel it.
        currentTask = task.execute(new ArrayList[]{hdTracks});
    }
}
