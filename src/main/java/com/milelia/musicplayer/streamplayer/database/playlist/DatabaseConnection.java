/*
 * Shares one SQLite database handle through a reference-counted open and close pair, and runs
 * inserts and track queries on the AsyncTask thread pool, answering through ResultCallback. Every
 * openDatabase must be matched by one closeDatabase: the writable handle is fetched, and
 * write-ahead logging turned on, only when the count goes from 0 to 1, and it is closed when the
 * count falls back to 0. The insert and query tasks open the database in doInBackground and close
 * it in onPostExecute, so the handle stays open between those two steps. The public counters go up
 * after successful inserts and are read through DatabaseFacade.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;

import java.util.ArrayList;

public class DatabaseConnection {
    public int trackCount;
    public int playlistCount;
    public int playlistDetailCount;
    private SQLiteDatabase database;
    /**
     * Number of current holders of the handle; the close in closeDatabase fires only when this
     * reaches exactly zero, so opens and closes must stay paired.
     */
    private int openCount = 0;
    private static DatabaseHelper helper;
    private static DatabaseConnection instance;

    /**
     * The singleton and the helper are built on the first call only; any later call leaves the
     * helper untouched and, if given a callback, answers it at once with no error and no rows.
     */
    public static synchronized void init(Context context, ResultCallback
            callback) {
        synchronized (DatabaseConnection.class) {
            if (instance == null) {
                instance = new DatabaseConnection();
                instance.playlistCount = 0;
                instance.trackCount = 0;
                instance.playlistDetailCount = 0;
                // On the first call the callback goes to the helper and is not invoked here.
                helper = DatabaseHelper.getInstance(context, callback);
            } else if (callback != null)
                callback.onResult(null, null);
        }
    }

    public static synchronized DatabaseConnection getInstance() {
        synchronized (DatabaseConnection.class) {
            // Falls back to the application context with no callback, so callers may use
            // getInstance before any explicit init.
            if (instance == null) init(HDApplication.getInstance()
                    .getApplicationContext(), null);
            return instance;
        }
    }

    public final synchronized SQLiteDatabase openDatabase() {
        openCount++;
        // Only the first holder fetches the handle; later holders get the same object back.
        if (openCount == 1) {
            database = helper.getWritableDatabase();
            // Write-ahead logging is switched on for each fresh open, which lets pool threads read
            // while another task holds an insert transaction.
            database.enableWriteAheadLogging();
        }
        return database;
    }

    public final synchronized void closeDatabase() {
        openCount--;
        // Example: two tasks open (count 2); the first close leaves 1 and the handle open, and the
        // second brings it to 0 and closes it.
        if (openCount == 0) database.close();
    }

    /**
     * The schema statements run in order inside one transaction, so a failure in any of them
     * leaves none applied; the tables exist before the row insert that fills one of them.
     */
    public static void createTables(ResultCallback callback) {
        SQLiteDatabase db = getInstance().openDatabase();
        Error error = null;
        try {
            db.beginTransaction();
            db.execSQL(TrackDao.createTableSql);
            db.execSQL(PlaylistManager.CREATE_TABLE_SQL);
            db.execSQL(PlaylistDetailManager.CREATE_TABLE_SQL);
            db.execSQL(PlaylistManager.INSERT_MY_LIBRARY_SQL);
            db.execSQL(TrackDao.createTriggerSql);
            db.execSQL(PlaylistManager.CREATE_TRIGGER_SQL);
            db.execSQL(PlaylistDetailManager.CREATE_TRIGGER_SQL);
            // Marked successful only after every statement has run; otherwise endTransaction rolls
            // the whole schema back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            error = new Error(e.getMessage());
        } catch (Throwable t) {
            // other failures are swallowed so the database is still released below
        } finally {
            // The inTransaction check keeps endTransaction from being called when beginTransaction
            // itself threw.
            if (db.inTransaction()) db.endTransaction();
        }
        // This runs after the finally block on every path that reaches it, balancing the open at
        // the top of the method.
        getInstance().closeDatabase();
        // An error is reported once, in place of the success call.
        callback.onResult(error, null);
    }

    /**
     * A new task is made for each call because an AsyncTask runs only once; the rows come back as
     * track models built by TrackDao.cursorToTracks.
     */
    public final void query(String sql, ResultCallback result) {
        QueryTask task = new QueryTask();
        task.callback = result;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sql});
    }

    /**
     * The PendingWrite carries the table name, the rows to insert and optional models; the
     * callback runs on the main thread once the task finishes.
     */
    public final void insert(PendingWrite write, ResultCallback callback) {
        InsertTask task = new InsertTask();
        task.callback = callback;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PendingWrite[]{write});
    }

    /**
     * Inserts the rows of one PendingWrite in a single non-exclusive transaction; hasError and
     * error are set on the worker thread and read afterwards in onPostExecute.
     */
    private final class InsertTask extends AsyncTask {
        private boolean hasError = false;
        private Error error;
        ResultCallback callback;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] values) {
            return insertRows((PendingWrite[]) values);
        }

        @Override
        protected final void onPostExecute(Object data) {
            ArrayList<Object> result = (ArrayList<Object>) data;
            if (hasError) {
                callback.onResult(error, null);
            } else
                callback.onResult(null, result);
            // Closing after the callback, whatever the outcome, balances the open taken in
            // insertRows.
            getInstance().closeDatabase();
        }

        private ArrayList<Object> insertRows(PendingWrite ... data) {
            // Only the first write passed to the task is used.
            PendingWrite writeData = data[0];
            String tableName = writeData.tableName;
            ArrayList<ContentValues> valueList = writeData.valuesList;
            ArrayList<HDModel> models = writeData.models;
            int attempts = writeData.attempts;
            SQLiteDatabase database = getInstance().openDatabase();
            database.beginTransactionNonExclusive();
            // Rows are inserted only when attempts is 1; any other value ends the empty
            // transaction and returns null, and with hasError still false the callback gets (null,
            // null).
            if (attempts == 1) {
                hasError = false;
                ArrayList<Object> savedModels = new ArrayList<>();
                for (int i = 0; i < valueList.size(); i++) {
                    // The id starts at -1 so the last catch can tell whether insertOrThrow had
                    // already returned before something failed.
                    long id = -1;
                    try {
                        id = database.insertOrThrow(tableName, null, valueList.get(i));
                        if (id >= 0) {
                            // Without models a row still counts as inserted but nothing goes into
                            // the result, so the list may come back empty.
                            if (models != null) {
                                models.get(i).setId(id);
                                savedModels.add(models.get(i));
                            }
                            continue;
                        }
                        hasError = true;
                    } catch (SQLiteConstraintException e) {
                        // The row already exists: it is kept in the result with the id its model
                        // carries, and the transaction stays open for the other rows.
                        long existingId = models != null ? models.get(i).getId() : 0;
                        // With no models existingId is 0, so the duplicate passes; with models,
                        // only a negative stored id marks the row as failed.
                        if (existingId >= 0) {
                            if (models != null) {
                                try {
                                    models.get(i).setId(existingId);
                                    savedModels.add(models.get(i));
                                } catch (Exception ex) {
                                    error = new Error(ex.getMessage());
                                }
                            }
                            continue;
                        }
                        hasError = true;
                    } catch (Throwable t) {
                        // any other failure keeps the row only if an id was already assigned
                        if (id < 0) {
                            hasError = true;
                            continue;
                        }
                        if (models != null) {
                            models.get(i).setId(id);
                            savedModels.add(models.get(i));
                        }
                        continue;
                    }
                    // Reached only after a negative insert id or a duplicate with a negative id;
                    // it stops the loop so no later row is tried, while a failure in the last
                    // catch moves on to the next row instead.
                    break;
                }
                if (hasError) {
                    error = new Error("Error on some operations");
                    // Ends (and so rolls back) the transaction before the worker thread leaves it.
                    database.endTransaction();
                    return null;
                } else {
                    database.setTransactionSuccessful();
                    // Each counter goes up by one per successful write call, not per row: one call
                    // that inserts 5 tracks adds 1 to trackCount.
                    if (tableName.compareTo("Track") == 0)
                        getInstance().trackCount++;
                    if (tableName.compareTo("PlaylistDetail") == 0)
                        getInstance().playlistDetailCount++;
                    if (tableName.compareTo("Playlist") == 0)
                        getInstance().playlistCount++;
                    database.endTransaction();
                    return savedModels;
                }
            }
            // For attempts other than 1, this closes the transaction that was opened above.
            database.endTransaction();
            return null;
        }
    }

    private final class QueryTask extends AsyncTask {
        private Error error;
        ResultCallback callback;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] data) {
            return queryRows((String[]) data);
        }

        @Override
        protected final void onPostExecute(Object data) {
            ArrayList<Object> result = (ArrayList<Object>) data;
            // The close comes before the callback here, so the open count is already back down
            // when the caller runs.
            getInstance().closeDatabase();
            if (error != null) {
                callback.onResult(error, null);
            } else
                callback.onResult(null, result);
        }

        /**
         * The read runs inside a non-exclusive transaction; on failure setTransactionSuccessful is
         * skipped, so the finally ends the transaction without committing it.
         */
        private ArrayList<Object> queryRows(String... sql) {
            SQLiteDatabase database = getInstance().openDatabase();
            try {
                database.beginTransactionNonExclusive();
                Cursor cursor = database.rawQuery(sql[0], null);
                ArrayList<Object> tracks = TrackDao.cursorToTracks(cursor);
                cursor.close();
                database.setTransactionSuccessful();
                return tracks;
            } catch (Exception e) {
                // The error is kept and reported once, by onPostExecute on the main thread.
                error = new Error(e.getMessage());
                return null;
            } finally {
                database.endTransaction();
            }
        }
    }
}
