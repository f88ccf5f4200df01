/*
 * Static data-access methods for the Track table, all going through the DatabaseConnection
 * singleton. queryArtworks reads inside its own transaction, while the other reads are handed to
 * DatabaseConnection.query. Inserts are packed into a PendingWrite for DatabaseConnection.insert.
 * Updates and deletes run in one transaction per batch and roll the whole batch back at the first
 * id that matches no row. Successful updates and deletes raise the DatabaseConnection change
 * counters, and results go back through the ResultCallback.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public final class TrackDao {
    /**
     * trackId is required and unique, so it identifies a track separately from the numeric id.
     * createAt defaults to CURRENT_TIMESTAMP, whose text cursorToTracks parses. tIndex holds
     * HDTrackModel.trackIndex.
     */
    public static String createTableSql = "CREATE TABLE Track ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, trackId text not null unique, duration integer null, createAt DATETIME DEFAULT CURRENT_TIMESTAMP, title text null, artist text null, artwork text null, streamingUrl text null, playHit integer null, tIndex integer null);";
    /**
     * Caps the recent queries: queryRecent, and queryArtworks with any type other than 1, return
     * at most 50 rows.
     */
    private static int rowLimit = 50;
    /**
     * Deleting a Track row also deletes the PlaylistDetail rows whose pdTrackId equals that row's
     * id.
     */
    public static String createTriggerSql = "CREATE TRIGGER IF NOT EXISTS trigger_delete_track_in_playlist_details_when_delete_track_in_track AFTER DELETE ON Track BEGIN DELETE FROM PlaylistDetail WHERE pdTrackId = old.id; END;";
    private static TrackDao instance = null;

    public static TrackDao getInstance() {
        if (instance == null) {
            instance = new TrackDao();
        }

        return instance;
    }

    /**
     * Turns each cursor row into an HDTrackModel marked saved. Columns are looked up by name, so
     * the cursor needs all ten Track columns, as SELECT * provides. A closed or empty cursor
     * yields an empty list, and the cursor is left open for the caller. A createAt value that does
     * not match the pattern gives a null createdAt, since parse with a ParsePosition returns null
     * rather than throwing.
     */
    public static ArrayList<Object> cursorToTracks(Cursor cursor) {
        ArrayList<Object> tracks = new ArrayList<>();
        // createAt holds the text SQLite's CURRENT_TIMESTAMP writes, in UTC.
        SimpleDateFormat createAtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        createAtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (!cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HDTrackModel trackModel = new HDTrackModel(cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("trackId")),
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        createAtFormat.parse(cursor.getString(cursor.getColumnIndex("createAt")), new ParsePosition(0)),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getString(cursor.getColumnIndex("artwork")),
                        cursor.getString(cursor.getColumnIndex("streamingUrl")),
                        cursor.getLong(cursor.getColumnIndex("playHit")),
                        cursor.getLong(cursor.getColumnIndex("tIndex")));
                trackModel.saved = true;
                tracks.add(trackModel);
                cursor.moveToNext();
            }
        }
        return tracks;
    }

    /**
     * Collects only the artwork column, one string per row in cursor order; the caller closes the
     * cursor.
     */
    private static ArrayList<Object> cursorToArtworks(Cursor cursor) {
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
     * Reads artwork strings synchronously. typeQuery 1 returns every track's artwork ordered by
     * title, ignoring case. Any other value, such as 2, builds SELECT artwork FROM Track ORDER BY
     * createAt DESC LIMIT 50, which gives the newest 50 tracks. The callback runs only after the
     * transaction has ended and the database is released.
     */
    public static void queryArtworks(int typeQuery, ResultCallback callback) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        ArrayList<Object> artworks = new ArrayList<>();
        Error error = null;
        try {
            String query = "";
            db.beginTransaction();
            if (typeQuery == 1) {
                query = String.format("SELECT %s FROM %s ORDER BY %s", "artwork", "Track", "title COLLATE NOCASE ASC");

            } else {
                query = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT %s", "artwork", "Track", "createAt", rowLimit);
            }
            // Compiling first makes a malformed query throw here, where the catch turns it into an
            // Error. The compiled statement is not kept.
            db.compileStatement(query);
            Cursor cursor = db.rawQuery(query, null);
            artworks = cursorToArtworks(cursor);
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            error = new Error(e.getMessage());

        } finally {
            db.endTransaction();
        }

        DatabaseConnection.getInstance().closeDatabase();
        // An error is reported once, in place of the success call.
        callback.onResult(error, error == null ? artworks : null);
    }


    /**
     * Returns all columns sorted by title, ignoring case. DatabaseConnection.query runs the SQL
     * and reports to the callback.
     */
    public static void queryAllByTitle(ResultCallback callback) {
        DatabaseConnection.getInstance().query(String.format("SELECT * FROM %s ORDER BY %s COLLATE NOCASE ASC", "Track", "title"), callback);
    }

    public static void queryRecent(ResultCallback callback) {
        DatabaseConnection.getInstance().query(String.format("SELECT * FROM %s ORDER BY %s DESC LIMIT %d", "Track", "createAt", rowLimit), callback);
    }


    /**
     * Builds one ContentValues per track, in input order, alongside the same track in the model
     * list. The write itself and the callback are left to DatabaseConnection.insert. createAt is
     * never put, so the column default timestamp applies.
     */
    public static void insertTracks(ArrayList<HDTrackModel> tracks, ResultCallback callback) {

        ArrayList<ContentValues> trackValues = new ArrayList<>();
        ArrayList<HDModel> trackModels = new ArrayList<>();

        for (int i = 0; i < tracks.size(); i++) {
            ContentValues values = new ContentValues();
            HDTrackModel track = tracks.get(i);

            // Only a positive id is written; a new track with id 0 gets its id from AUTOINCREMENT.
            if (track.getId() > 0) {
                values.put("id", track.getId());
            }

            values.put("trackId", track.getTrackId());
            values.put("duration", track.duration);
            values.put("title", track.getTitle());
            values.put("artist", track.getArtist());
            // getArtwork already replaces null and empty values. Trimming also sends
            // whitespace-only artwork to the same default string.
            if (track.getArtwork().trim().length() == 0) {
                values.put("artwork", "Fabrikam");
            } else {
                values.put("artwork", track.getArtwork());
            }
            values.put("streamingUrl", track.getStreamingUrl());
            values.put("playHit", track.playHit);
            values.put("tIndex", track.trackIndex);
            trackValues.add(values);
            trackModels.add(track);
        }

        DatabaseConnection.getInstance().insert(new PendingWrite(trackValues, trackModels, "Track"), callback);
    }

    /**
     * Writes only title and artist, matches rows by id, and returns the updated tracks. If any id
     * matches no row, the loop stops and the transaction is never marked successful, so
     * endTransaction undoes the earlier updates too. For example, with three tracks where the
     * second has an unknown id, the first update is rolled back and an Error is reported. An empty
     * list succeeds with an empty result.
     */
    public static void updateTracks(ArrayList<HDTrackModel> tracks, ResultCallback callback) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        boolean isForceErrorCallback = false;
        ArrayList<Object> updatedTracks = new ArrayList<>();

        try {
            db.beginTransaction();

            for (int i = 0; i < tracks.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("title", tracks.get(i).getTitle());
                values.put("artist", tracks.get(i).getArtist());

                int updates = db.update("Track", values, String.format("id = %s", tracks.get(i).getId()), null);
                if (updates <= 0) {
                    isForceErrorCallback = true;
                    break;

                } else {
                    updatedTracks.add(tracks.get(i));
                }
            }

            // Handle error callback
            if (isForceErrorCallback) {
                // This callback runs before the finally block ends the transaction and releases
                // the database.
                callback.onResult(new Error("Error on update some Tracks"), null);
                return;

            } else {
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            callback.onResult(new Error(e.getMessage()), null);
            return;

        } finally {
            // The one end of the transaction, on every path; the database is released here too.
            db.endTransaction();
            DatabaseConnection.getInstance().closeDatabase();
        }
        DatabaseConnection.getInstance().trackCount += 1;

        callback.onResult(null, updatedTracks);
    }

    /**
     * Deletes by id in one transaction with the same all-or-nothing rule as updateTracks. A track
     * whose id matches no row rolls back every delete before it and reports an Error. On success
     * the callback gets a null list.
     */
    public static void deleteTracks(ArrayList<HDTrackModel> tracks, ResultCallback callback) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        boolean isForceErrorCallback = false;
        try {
            db.beginTransaction();

            for (int i = 0; i < tracks.size(); i++) {
                int deletes = db.delete("Track", String.format("%s = %s", "id", tracks.get(i).getId()), null);
                if (deletes == 0) {
                    isForceErrorCallback = true;
                    break;
                }
            }

            // Handle error callback
            if (isForceErrorCallback) {
                callback.onResult(new Error("Error on delete some Tracks"), null);
                return;

            } else {
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            callback.onResult(new Error(e.getMessage()), null);
            return;

        } finally {
            // The one end of the transaction, on every path; the database is released here too.
            db.endTransaction();
            DatabaseConnection.getInstance().closeDatabase();
        }
        // The delete trigger also removes PlaylistDetail rows, so the playlist and playlist-detail
        // counters are raised along with the track counter.
        DatabaseConnection.getInstance().trackCount += 1;
        DatabaseConnection.getInstance().playlistCount += 1;
        DatabaseConnection.getInstance().playlistDetailCount += 1;

        callback.onResult(null, null);
    }

    /**
     * Drops the Track table, and with it its trigger, inside a transaction. Each branch ends the
     * transaction only while one is open, so a failure in beginTransaction itself does not lead to
     * a second exception from endTransaction.
     */
    public static void dropTable(ResultCallback callback) {
        SQLiteDatabase db = DatabaseConnection.getInstance().openDatabase();
        Error error = null;
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS Track");
            db.setTransactionSuccessful();
            if (db.inTransaction()) {
                db.endTransaction();
            }

        } catch (Exception e) {
            error = new Error(e.getMessage());
            if (db.inTransaction()) {
                db.endTransaction();
            }

        } catch (Throwable e) {
            // Any other Throwable also ends the transaction but leaves error null, so the callback
            // then reports no error.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DatabaseConnection.getInstance().closeDatabase();
        // An error is reported once, in place of the success call.
        callback.onResult(error, null);
    }

}
