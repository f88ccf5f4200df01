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
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the search tests share: the Search tab and rows read off the screen. */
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
        field(searchTab(device)).setQuery(query, true);
        device.settle();
        return device.top();
    }

    /** The screen's search view, found by its text field. */
    static SearchView field(Activity screen) {
        View view = screen.findViewById(R.id.search_src_text);
        while (!(view instanceof SearchView)) {
            view = (View) view.getParent();
        }
        return (SearchView) view;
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
}
