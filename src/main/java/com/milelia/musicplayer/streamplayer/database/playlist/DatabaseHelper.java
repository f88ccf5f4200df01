/*
 * Opens the app's SQLite database as a process-wide SQLiteOpenHelper singleton and builds or
 * migrates the Playlist, PlaylistDetail and Track schema from SQL strings held by TrackDao,
 * PlaylistManager and PlaylistDetailManager. The listener given on the first getInstance call
 * hears each outcome: an error from onCreate or onUpgrade, and a success from onUpgrade and from
 * every onOpen. SQLiteOpenHelper runs onCreate or onUpgrade before onOpen when a connection is
 * first made, so after a successful upgrade the listener hears success twice.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set only by the first getInstance call; listeners passed later are ignored because the
     * instance already exists.
     */
    private static ResultCallback listener = null;
    private static DatabaseHelper instance = null;

    private static final int DATABASE_VERSION = 2;  // 2: tables and triggers changed
    private static final String DATABASE_NAME = "musinowdb";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run in a transaction of their own: one that fails leaves it unmarked,
        // which rolls back the whole creation, version included, so the next open creates again.
        db.beginTransaction();
        try {
            // Tables are created before the triggers that name them, and the library row goes into
            // the still empty Playlist table, so it gets id 1.
            db.execSQL(TrackDao.createTableSql);
            db.execSQL(PlaylistManager.CREATE_TABLE_SQL);
            db.execSQL(PlaylistDetailManager.CREATE_TABLE_SQL);
            db.execSQL(PlaylistManager.INSERT_MY_LIBRARY_SQL);
            db.execSQL(TrackDao.createTriggerSql);
            db.execSQL(PlaylistManager.CREATE_TRIGGER_SQL);
            db.execSQL(PlaylistDetailManager.CREATE_TRIGGER_SQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            if (listener != null) {
                listener.onResult(new Error(e.getMessage()), null);
            }
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized DatabaseHelper getInstance(
            Context context, ResultCallback listener) {
        if (instance == null) {
            DatabaseHelper.listener = listener;
            // Keeps the application context, so the static instance does not hold on to a
            // shorter-lived context the caller passed.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override // SQLiteOpenHelper
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (listener != null) {
            listener.onResult(null, null);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Only version 1 has a migration; any other old version leaves the schema unchanged.
        switch (oldVersion) {
            case 1: // oldVersion =1 -> newVersion = 2
                // As in onCreate, a failed step rolls back the whole upgrade and the version stays
                // 1, so the next open migrates again.
                db.beginTransaction();
                try {
                    db.execSQL("DROP TRIGGER IF EXISTS count_track");
                    db.execSQL("DROP TRIGGER IF EXISTS delete_track");
                    db.execSQL("DROP TRIGGER IF EXISTS delete_track_library");
                    db.execSQL("DROP TRIGGER IF EXISTS add_artwork");
                    db.execSQL("DROP TRIGGER IF EXISTS delete_artwork");
                    db.execSQL("DROP TRIGGER IF EXISTS delete_artwork_track");
                    db.execSQL("DROP TRIGGER IF EXISTS artwork_track_index");

                    db.execSQL(PlaylistManager.RENAME_TABLE_SQL);

                    db.execSQL(PlaylistManager.CREATE_TABLE_SQL);
                    db.execSQL(TrackDao.createTriggerSql);
                    db.execSQL(PlaylistManager.CREATE_TRIGGER_SQL);
                    db.execSQL(PlaylistDetailManager.CREATE_TRIGGER_SQL);
                    // The library row goes in before the copy, so it takes id 1 and copied
                    // playlists get the ids after it; with old ids 1, 2, 3 read in that order the
                    // copies become 2, 3, 4, which is what the +1 shift of pdPlaylistId below
                    // follows.
                    db.execSQL(PlaylistManager.INSERT_MY_LIBRARY_SQL);
                    db.execSQL(PlaylistManager.COPY_TABLE_SQL);
                    // Dropping Playlist_V1 fires none of the delete triggers, which sit on
                    // Playlist and PlaylistDetail, so no detail rows or tracks are removed.
                    db.execSQL("DROP TABLE IF EXISTS Playlist_V1");
                    // shift PlaylistDetail rows to the renumbered playlists
                    db.execSQL(PlaylistDetailManager.UPDATE_PLAYLIST_ID_SQL);
                    db.setTransactionSuccessful();
                    if (listener != null) {
                        listener.onResult(null, null);
                    }
                } catch (SQLException e) {
                    if (listener != null) {
                        listener.onResult(new Error(e.getMessage()), null);
                    }
                } finally {
                    db.endTransaction();
                }
                break;
        }
    }
}
