package com.milelia.musicplayer.streamplayer.database.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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

    /** Three catalogue tracks, new for each test (storing one sets its id). */
    public static HDTrackModel[] tracks() {
        return new HDTrackModel[]{track("vQ3kT9mLp2A", "Paper Lanterns", "Mira Vale"),
                track("Fm6gH9jKl2D", "Late Tram Home", "Felix Marsh"), track("Mk4jH7gFd1Y", "City Pulse", "MC Kestrel")};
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

    /**
     * Taps a track row to play it. The device has not let the app draw over other apps, so the
     * player asks for that first (its request is what plays() records); Back declines.
     */
    public static void tapToPlay(Device device, View row) {
        device.tap(row);
        device.back();
    }

    /** Types a query in the screen's search view and waits out the screen's 300 ms typing pause. */
    public static void search(Device device, String query) {
        ((SearchView) device.top().findViewById(R.id.my_library_searchview)).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        device.settle();
    }

    /** A list's text without the buttons that a swipe reveals. */
    public static String shown(ViewGroup list) {
        return Views.text(list).replace("Add\nEdit\nDelete\n", "");
    }

    /** Swipes the track's row open and taps one of its buttons. */
    public static void swipeAndTap(Device device, ViewGroup list, String title, int button) {
        View row = row(list, title);
        ((SwipeLayout) row.findViewById(R.id.swipeLayout)).open(false);
        device.settle();
        device.tap(row.findViewById(button));
    }

    /** The whole library as text: each playlist by id with its tracks in stored order, then every track. */
    public static String snapshot() {
        StringBuilder text = new StringBuilder();
        for (Object playlist : call(PlaylistManager::queryAllPlaylists)) {
            HDPlaylistModel model = (HDPlaylistModel) playlist;
            text.append(model.getDescription()).append(": ").append(titles(model.getId())).append('\n');
        }
        return text.append(allTitles()).toString();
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
