/*
 * Holds the Playlist table's schema, migration and trigger SQL used by DatabaseHelper, and static
 * methods that list, insert, retitle, delete and drop playlists. The query, update, delete and
 * drop methods each take a connection from DatabaseConnection, work inside a transaction, close
 * the connection and call the listener before returning; inserts go through
 * DatabaseConnection.insert as a PendingWrite. Deleting a playlist cascades through triggers: its
 * PlaylistDetail rows go, and with them any Track row no other playlist uses, which is why
 * deletePlaylist bumps all three change counters.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;

import java.util.ArrayList;

public final class PlaylistManager {

    /**
     * pOption defaults to 4, the value COPY_TABLE_SQL also gives every migrated playlist; the
     * library row stores 2.
     */
    public static String CREATE_TABLE_SQL
            = "CREATE TABLE Playlist (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + ", pOnlinePlaylistId text null"
            + ", pTitle text null"
            + ", pIndex integer default 0"
            + ", pOption integer default 4);";

    // keeps the old table as Playlist_V1 while the new one is created
    public static String RENAME_TABLE_SQL
            = "ALTER TABLE Playlist RENAME TO Playlist_V1";

    // the library playlist, inserted first so it gets id 1
    public static String INSERT_MY_LIBRARY_SQL
            = "INSERT INTO Playlist(pOnlinePlaylistId, pTitle, pIndex, pOption)"
            + " VALUES('', 'My Library', 0, 2);";

    /**
     * Lists all five columns in CREATE_TABLE_SQL order; the NULL id lets AUTOINCREMENT assign new
     * ids after the library row, and pOption is reset to 4 whatever the old value was.
     */
    public static String COPY_TABLE_SQL
            = "INSERT INTO Playlist"
            + " SELECT NULL, pOnlinePlaylistId, pTitle, pIndex, 4"
            + " FROM Playlist_V1";

    // deleting a playlist deletes its detail rows
    public static String CREATE_TRIGGER_SQL
            = "CREATE TRIGGER IF NOT EXISTS trigger_delete_track_in_playlist_details_when_delete_playlist "
            + "AFTER DELETE ON Playlist BEGIN "
            + "DELETE FROM PlaylistDetail WHERE pdPlaylistId = old.id; "
            + "END;";

    /**
     * Plain lazy singleton; the class has no instance fields, so the instance carries no state.
     */
    private static PlaylistManager instance = null;

    public static PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return  instance;
    }

    /**
     * Maps columns back the way insertPlaylists writes them: pIndex to parentId, pOnlinePlaylistId
     * to name, pTitle to description and pOption to type. An empty or closed cursor gives an empty
     * list, and the cursor is left open for the caller.
     */
    private static ArrayList<Object> readPlaylists(Cursor cursor) {
        ArrayList<Object> hdModels = new ArrayList<>();
        if (! cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long playlistId = cursor.getLong(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("pTitle"));

                HDPlaylistModel hdPlaylistModel = new HDPlaylistModel(
                        playlistId
                        , cursor.getLong(cursor.getColumnIndex("pIndex")) // parentId
                        , cursor.getString(cursor.getColumnIndex("pOnlinePlaylistId")) // name
                        , title
                        , cursor.getLong(cursor.getColumnIndex("pOption")));  // type
                hdModels.add(hdPlaylistModel);
                cursor.moveToNext();
            }
        }
        return hdModels;
    }

    public static void queryAllPlaylists(ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        ArrayList<Object> hdModels = new ArrayList<>();
        Error error = null;
        try {
            db.beginTransaction();
            // No ORDER BY, so playlists come back in whatever order SQLite returns.
            String sqlStatement = String.format("SELECT * FROM %s", "Playlist");
            // The compiled statement is unused; a malformed statement throws here and becomes the
            // reported error.
            db.compileStatement(sqlStatement);
            Cursor cursor = db.rawQuery(sqlStatement, null);
            hdModels = readPlaylists(cursor);
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } finally {
            db.endTransaction();
        }
        DatabaseConnection.getInstance().closeDatabase();
        // An error is reported once, in place of the success call.
        resultListener.onResult(error, error == null ? hdModels : null);
    }

    public static void insertPlaylists(ArrayList<HDPlaylistModel> playlists, ResultCallback resultListener) {
        ArrayList<ContentValues> hdValues = new ArrayList<>();
        ArrayList<HDModel> hdModels = new ArrayList<>();
        for (int position = 0; position < playlists.size(); position++) {
            ContentValues values = new ContentValues();
            HDPlaylistModel hdPlaylistModel = playlists.get(position);
            // the database assigns the id unless one is given
            if (hdPlaylistModel.getId() > 0) {
                values.put("id", hdPlaylistModel.getId());
            }
            values.put("pOnlinePlaylistId", hdPlaylistModel.getName());
            values.put("pTitle", hdPlaylistModel.getDescription());
            values.put("pIndex", hdPlaylistModel.parentId);
            values.put("pOption", hdPlaylistModel.type);

            hdValues.add(values);
            // The caller's models are passed on as they are, unlike
            // PlaylistDetailManager.insertDetailItems, which passes copies with id 0.
            hdModels.add(hdPlaylistModel);
        }
        DatabaseConnection.getInstance().insert(
                new PendingWrite(hdValues, hdModels, "Playlist"), resultListener);
    }

    public static void updatePlaylistTitles(
            ArrayList<HDPlaylistModel> hdModels, ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        ArrayList<Object> emptyResult = new ArrayList<>();
        try {
            db.beginTransaction();
            boolean error = false;
            // Only pTitle changes; a playlist id with no row stops the loop, and the unmarked
            // transaction rolls back titles already changed.
            for (int index = 0; index < hdModels.size(); index++) {
                ContentValues newValues = new ContentValues();
                newValues.put("pTitle", hdModels.get(index).getDescription());
                int rowsUpdated = db.update("Playlist"  // table name
                        , newValues // column names with new values
                        , String.format("%s = %s", "id", hdModels.get(index).getId()) // whereClause
                        , null);  // whereArgs
                if (rowsUpdated <= 0) {
                    error = true;
                    break;
                }
            }
            if (error) {
                resultListener.onResult(new Error("Error on update some Tracks"), null);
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
        // Success reports an empty list rather than the updated models, and bumps only the
        // Playlist counter.
        DatabaseConnection.getInstance().closeDatabase();
        DatabaseConnection.getInstance().playlistCount++;
        resultListener.onResult(null, emptyResult);
    }

    public static void deletePlaylist(long playlistId, ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        // Stays 0 when the delete throws or no playlist has that id; both cases end in the error
        // branch below.
        int rowDeleted = 0;
        Error error = null;
        try {
            db.beginTransaction();
            // The delete fires the Playlist trigger, which deletes the playlist's detail rows, and
            // each of those fires the PlaylistDetail trigger that deletes tracks left in no
            // playlist.
            rowDeleted = db.delete("Playlist"
                    , String.format("%s = %s", "id"
                            , playlistId)
                    , null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } finally {
            db.endTransaction();
        }
        DatabaseConnection.getInstance().closeDatabase();
        // A failed delete is reported once, with the exception's message when there was one.
        if (rowDeleted <= 0) {
            resultListener.onResult(error != null ? error : new Error("Error on delete some Tracks"), null);
            return;
        }
        // Counters for all three tables are bumped, since the trigger chain may change each of
        // them.
        DatabaseConnection.getInstance().playlistCount++;
        DatabaseConnection.getInstance().playlistDetailCount++;
        DatabaseConnection.getInstance().trackCount++;
        resultListener.onResult(null, null);
    }

    public static void dropTable(ResultCallback resultListener) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        Error error = null;
        try {
            db.beginTransaction();
            // IF EXISTS makes a missing table a success; SQLite drops the table's trigger with it.
            db.execSQL("DROP TABLE IF EXISTS Playlist");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } catch (Throwable e) {
            // other throwables are swallowed; the transaction is still ended below
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        DatabaseConnection.getInstance().closeDatabase();
        // An error is reported once, in place of the success call.
        resultListener.onResult(error, null);
    }
}
