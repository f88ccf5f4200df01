/*
 * Builds the More tab's list of menu entries each time the view is created and hands it to
 * AppMenuAdapter in a vertical list. Each entry pairs an id, an icon, a label read from resources
 * and an action from opener; running that action starts the matching activity. The fragment keeps
 * no state of its own.
 */
package com.milelia.musicplayer.streamplayer.screens.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui.BackupTranferActivity;
import com.milelia.musicplayer.streamplayer.screens.equalizer.ui.EqualizerActivity;
import com.milelia.musicplayer.streamplayer.screens.faq.ui.FAQActivity;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter.AppMenuAdapter;
import com.milelia.musicplayer.streamplayer.screens.menu.MenuEntry;
import com.milelia.musicplayer.streamplayer.screens.removeads.ui.RemoveAdsActivity;
import com.milelia.musicplayer.streamplayer.screens.sleeptimer.ui.SleepTimerActivity;

import java.util.ArrayList;

/**
 * The More tab: the app menu. Each entry opens one screen; the entry with id 7 carries the
 * settings badge (AppMenuAdapter).
 */
public final class MoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tabs_more);

        // Ids run from 3 to 7 in list order; AppMenuAdapter keys the badge on id 7, so changing
        // these ids can move the badge to another entry.
        ArrayList<MenuEntry> entries = new ArrayList<>();
        entries.add(new MenuEntry(3, R.drawable.ic_menu_equalizer, getString(R.string.tabs_menu_equalizer), opener(EqualizerActivity.class)));
        entries.add(new MenuEntry(4, R.drawable.ic_menu_sleep_timer, getString(R.string.tabs_menu_sleep_timer), opener(SleepTimerActivity.class)));
        entries.add(new MenuEntry(5, R.drawable.ic_menu_backup, getString(R.string.tabs_menu_backup_transfer), opener(BackupTranferActivity.class)));
        entries.add(new MenuEntry(6, R.drawable.ic_menu_faq, getString(R.string.tabs_menu_faq), opener(FAQActivity.class)));
        entries.add(new MenuEntry(7, R.drawable.ic_menu_remove_ads, getString(R.string.tabs_menu_remove_ads), opener(RemoveAdsActivity.class)));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvMore);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AppMenuAdapter(getContext(), entries));
        return view;
    }

    /**
     * The action of an entry: opens the given screen.
     */
    private MenuEntry.MenuAction opener(final Class<?> screen) {
        // Each call returns a new action that holds only the class; getActivity() is read when the
        // entry is run, not when the list is built.
        return new MenuEntry.MenuAction() {
            @Override
            public void run() {
                // Starts the screen from the fragment's activity, so the fragment must still be
                // attached when the entry is tapped.
                startActivity(new Intent(getActivity(), screen));
            }
        };
    }
}
