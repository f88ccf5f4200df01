package com.milelia.musicplayer.streamplayer.database.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Views;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Test data put in and read out through the app's own database classes. */
public final class LibraryData {
    private LibraryData() {
    }

    /** Runs one database call and waits on the main looper for its callback; fails on an error. */
    public static ArrayList<Object> call(Consumer<ResultCallback> call) {
        final Object[] answer = new Object[2];
        call.accept((error, result) -> {
            answer[0] = error == null ? "ok" : error;
            answer[1] = result;
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (answer[0] != "ok") {
            throw new AssertionError("database call: " + answer[0]);
        }
        @SuppressWarnings("unchecked") ArrayList<Object> result = (ArrayList<Object>) answer[1];
        return result;
    }

    /** A catalogue track (duration in seconds), not yet stored. */
    public static HDTrackModel track(String id, String title, String artist) {
        return new HDTrackModel(id, 180, title, artist, "https://www.youtube.com/img/" + id + ".png", null);
    }

    /** Stores the tracks (known ones keep their row) and adds them, in this order, to the playlist. */
    public static void add(long playlistId, HDTrackModel... tracks) {
        ArrayList<HDTrackModel> list = new ArrayList<>(Arrays.asList(tracks));
        call(cb -> TrackDao.insertTracks(list, cb));
        ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
        playlists.add(new HDPlaylistModel(playlistId, 0, "", "", 4));
        call(cb -> PlaylistDetailManager.insertTracksIntoPlaylists(list, playlists, cb));
    }

    /** Makes a user playlist and returns its id. */
    public static long playlist(String title, HDTrackModel... tracks) {
        ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
        playlists.add(new HDPlaylistModel(0, 0, "", title, 4));
        long id = ((HDPlaylistModel) call(cb -> PlaylistManager.insertPlaylists(playlists, cb)).get(0)).getId();
        add(id, tracks);
        return id;
    }

    /** Titles of the playlist's tracks in their stored order. */
    public static List<String> titles(long playlistId) {
        return titlesOf(call(cb -> PlaylistDetailManager.queryPlaylistDetailsSorted(playlistId, 4, cb)));
    }

    /** Titles of every stored track, by title. */
    public static List<String> allTitles() {
        return titlesOf(call(TrackDao::queryAllByTitle));
    }

    public static List<String> titlesOf(List<?> tracks) {
        List<String> titles = new ArrayList<>();
        for (Object track : tracks) {
            titles.add(((HDTrackModel) track).getTitle());
        }
        return titles;
    }

    /** Collects the play requests the screens send to the player: the chosen title, then the list. */
    public static List<String> plays() {
        final List<String> plays = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<HDTrackModel> list = intent.getParcelableArrayListExtra("TRACK_LIST");
                plays.add(list.get(intent.getIntExtra("PLAY_POSITION", 0)).getTitle() + " of " + titlesOf(list));
            }
        }, new IntentFilter("PLAY_MUSIC_BROADCAST_RECEIVER"));
        return plays;
    }

    /** The shown row of a list that holds this text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.text(list.getChildAt(i)).contains(text + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in\n" + Views.text(list));
    }

    /** Titles of the playlists, by id. */
    public static List<String> playlistTitles() {
        List<String> titles = new ArrayList<>();
        for (Object playlist : call(PlaylistManager::queryAllPlaylists)) {
            titles.add(((HDPlaylistModel) playlist).getDescription());
        }
        return titles;
    }
}
