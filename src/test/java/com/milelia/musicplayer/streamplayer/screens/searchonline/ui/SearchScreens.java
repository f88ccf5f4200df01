package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the search tests share: the Search tab, rows read off the screen, the library in the database. */
final class SearchScreens {
    private SearchScreens() {
    }

    /** The tab bar on its Search tab, as the home hub's search tile opens it. */
    static Activity searchTab(Device device) {
        return device.launch(new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class)
                .putExtra("VENUE_NAME", "search"));
    }

    /** Types the query into the Search tab's search view and submits it. */
    static Activity submit(Device device, String query) {
        View view = searchTab(device).findViewById(R.id.search_src_text);
        while (!(view instanceof SearchView)) {
            view = (View) view.getParent();
        }
        ((SearchView) view).setQuery(query, true);
        device.settle();
        return device.top();
    }

    /** Scrolls the list to its end, where its footer asks for the next pages, and back to the top. */
    static RecyclerView scrolled(Device device, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        device.settle();
        list.scrollToPosition(0);
        device.settle();
        return list;
    }

    /** The saved marks of the shown rows: the drawable of each row's import button. */
    static List<Integer> marks(View list) {
        List<Integer> marks = new ArrayList<>();
        for (View view : Views.visible(list)) {
            if (view.getId() == R.id.search_item_import) {
                marks.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
            }
        }
        return marks;
    }

    static List<String> titles(List<HDTrackModel> tracks) {
        List<String> titles = new ArrayList<>();
        for (HDTrackModel track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /** The texts of the shown views with this id under root, in screen order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : Views.visible(root)) {
            if (view.getId() == id) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the row (the nearest clickable parent) that shows this text. */
    static void tapText(Device device, View root, String text) {
        for (View view : Views.visible(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                device.settle();
                return;
            }
        }
        throw new IllegalArgumentException("no row shows " + text);
    }

    /** Stores the tracks in My Library (playlist 1) through the app's database classes. */
    static void saveInLibrary(Device device, HDTrackModel... tracks) {
        final ArrayList<HDPlaylistModel> library = new ArrayList<>(Arrays.asList(new HDPlaylistModel(1L, 0L, "", "My Library", 2L)));
        final boolean[] done = new boolean[1];
        TrackDao.insertTracks(new ArrayList<>(Arrays.asList(tracks)), new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> inserted) {
                ArrayList<HDTrackModel> rows = new ArrayList<>();
                for (Object track : inserted) {
                    rows.add((HDTrackModel) track);
                }
                PlaylistDetailManager.insertTracksIntoPlaylists(rows, library, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> result) {
                        done[0] = error == null;
                    }
                });
            }
        });
        for (int wait = 0; wait < 20 && !done[0]; wait++) {
            device.settle();
        }
        if (!done[0]) {
            throw new IllegalStateException("tracks not saved");
        }
    }

    /** The tracks of a playlist in the database, in playlist order. */
    static List<HDTrackModel> playlistTracks(Device device, long playlistId) {
        final List<HDTrackModel> rows = new ArrayList<>();
        final boolean[] done = new boolean[1];
        PlaylistDetailManager.queryPlaylistDetailsSorted(playlistId, 0, new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> result) {
                for (Object track : result) {
                    rows.add((HDTrackModel) track);
                }
                done[0] = true;
            }
        });
        for (int wait = 0; wait < 20 && !done[0]; wait++) {
            device.settle();
        }
        return rows;
    }
}
