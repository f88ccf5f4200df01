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
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Library tests' help: data put in and read out through the app's own database classes, and screens. */
public final class LibraryData {
    private LibraryData() {
    }

    /** Runs one database call and waits on the main looper for its callback; fails on an error. */
    public static ArrayList<Object> call(Consumer<ResultCallback> call) {
        Object[] answer = new Object[2];
        call.accept((error, result) -> {
            answer[0] = error == null ? "ok" : error;
            answer[1] = result;
        });
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (answer[0] != "ok") {
            throw new AssertionError("database call: " + answer[0]);
        }
        @SuppressWarnings("unchecked") ArrayList<Object> result = (ArrayList<Object>) answer[1];
        return result;
    }

    /** A catalogue track (duration in seconds), not yet stored; storing it sets its id. */
    public static HDTrackModel track(String id, String title, String artist) {
        return new HDTrackModel(id, 180, title, artist, "https://www.youtube.com/img/" + id + ".png", null);
    }

    public static HDTrackModel paper() { return track("vQ3kT9mLp2A", "Paper Lanterns", "Mira Vale"); }

    public static HDTrackModel tram() { return track("Fm6gH9jKl2D", "Late Tram Home", "Felix Marsh"); }

    public static HDTrackModel city() { return track("Mk4jH7gFd1Y", "City Pulse", "MC Kestrel"); }

    public static HDTrackModel harbor() { return track("Ud7iO2pAs5F", "harbor Lights", "Nora Quay"); }

    /** Stores the tracks (known ones keep their row) and adds them, in this order, to the playlist. */
    public static void add(long playlistId, HDTrackModel... tracks) {
        ArrayList<HDTrackModel> list = new ArrayList<>(Arrays.asList(tracks));
        call(cb -> TrackDao.insertTracks(list, cb));
        ArrayList<HDPlaylistModel> playlists = new ArrayList<>(Arrays.asList(new HDPlaylistModel(playlistId, 0, "", "", 4)));
        call(cb -> PlaylistDetailManager.insertTracksIntoPlaylists(list, playlists, cb));
    }

    /** Makes a user playlist and returns its id. */
    public static long playlist(String title, HDTrackModel... tracks) {
        ArrayList<HDPlaylistModel> playlists = new ArrayList<>(Arrays.asList(new HDPlaylistModel(0, 0, "", title, 4)));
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

    /** The whole library as text: each playlist by id with its tracks in stored order, then every track. */
    public static String snapshot() {
        StringBuilder text = new StringBuilder();
        for (Object playlist : call(PlaylistManager::queryAllPlaylists)) {
            HDPlaylistModel model = (HDPlaylistModel) playlist;
            text.append(model.getDescription()).append(": ").append(titles(model.getId())).append('\n');
        }
        return text.append(allTitles()).toString();
    }

    /** Collects the play requests the screens send to the player: the chosen title, then the list. */
    public static List<String> plays() {
        List<String> plays = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<HDTrackModel> list = intent.getParcelableArrayListExtra("TRACK_LIST");
                plays.add(list.get(intent.getIntExtra("PLAY_POSITION", 0)).getTitle() + " of " + titlesOf(list));
            }
        }, new IntentFilter("PLAY_MUSIC_BROADCAST_RECEIVER"));
        return plays;
    }

    /** Starts the app (a later run: straight to the home hub) with the stand-in server up. */
    public static Device start(Intent intent) {
        try {
            StandIn.ensureRunning();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        Device device = new Device();
        if (intent == null) {
            device.launch();
        } else {
            device.launch(intent);
        }
        return device;
    }

    /** Opens the Library tab from the home hub. */
    public static Device openLibrary() {
        Device device = start(null);
        device.tap("library");
        return device;
    }

    /** Opens a row of the Library tab (a list, or a playlist by its title). */
    public static Device openLibraryRow(String row) {
        Device device = openLibrary();
        tapRow(device, R.id.rvLeftMenu, row, 0);
        return device;
    }

    /** The text the view with this id shows. */
    public static String text(Device device, int id) {
        View view = device.top().findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : Views.text(view);
    }

    public static void type(Device device, int id, String text) {
        ((TextView) device.top().findViewById(id)).setText(text);
        device.settle();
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

    /** Taps a view of the row holding this text (0: the row itself), in the list with this id. */
    public static void tapRow(Device device, int listId, String text, int viewId) {
        View row = row((ViewGroup) device.top().findViewById(listId), text);
        device.tap(viewId == 0 ? row : row.findViewById(viewId));
    }

    /** Taps a track row to play; Back declines the player's ask to draw over other apps (not granted here). */
    public static void tapToPlay(Device device, int listId, String title, int viewId) {
        tapRow(device, listId, title, viewId);
        device.back();
    }

    /** Types a query in the screen's search view and waits out the screen's 300 ms typing pause. */
    public static void search(Device device, String query) {
        ((SearchView) device.top().findViewById(R.id.my_library_searchview)).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        device.settle();
    }

    /** A list's text without the buttons that a swipe reveals. */
    public static String shown(Device device, int listId) {
        return text(device, listId).replace("Add\nEdit\nDelete\n", "");
    }

    /** Swipes the track's row open and taps one of its buttons. */
    public static void swipeAndTap(Device device, int listId, String title, int button) {
        View row = row((ViewGroup) device.top().findViewById(listId), title);
        ((SwipeLayout) row.findViewById(R.id.swipeLayout)).open(false);
        device.settle();
        device.tap(row.findViewById(button));
    }
}
