/*
 * Reads foryou.json once, when the fragment is created, into a ForYouData, then fills a section
 * list and three radio views from it. showSections and showRadio rebuild their parts from that
 * data. Both run when the view is created and again when a local broadcast arrives, and each
 * returns early while its views are not yet found. The receiver is registered in onCreate and
 * removed in onDestroy, so it lives longer than the view. Of the loaded state, only showEvent
 * changes later, and it decides whether the section with id 900000 is listed.
 */
package com.milelia.musicplayer.streamplayer.screens.foryou.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.libs.ui.GenresRadioView;
import com.milelia.musicplayer.streamplayer.libs.ui.MoodView;
import com.milelia.musicplayer.streamplayer.libs.ui.RadioAllGenresView;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerActions;
import com.milelia.musicplayer.streamplayer.screens.foryou.adapter.ForYouAdapter;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.utilities.AssetReader;

import java.util.ArrayList;

/**
 * The For You tab: the feed of sections (one row per section through ForYouAdapter) and, under
 * it, the radio views. Both come from the asset foryou.json.
 */
public final class ForYouFragment extends Fragment {

    /**
     * The content of foryou.json.
     */
    static final class ForYouData {
        /**
         * Gson fills these fields by name; a key missing from the file leaves the empty default
         * here, so the loops and setters below get empty lists rather than null.
         */
        ArrayList<ForYouSection> sections = new ArrayList<>();
        RadioSection allGenres = new RadioSection();
        RadioSection genres = new RadioSection();
        RadioSection moods = new RadioSection();
    }

    private ForYouData data;
    /**
     * Starts true, so the 900000 section is listed until an ItemForYou broadcast reports false.
     */
    private boolean showEvent = true;

    private RecyclerView recyclerView;
    private RadioAllGenresView radioAllGenresView;
    private GenresRadioView genresRadioView;
    private MoodView moodView;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo("ItemForYou") == 0) {
                // The new-event card reports whether its page loaded: the card stays only if so.
                boolean show = intent.getBooleanExtra("Show", false);
                // Rebuilds only when the value flips, since showSections replaces the whole
                // adapter.
                if (show != showEvent) {
                    showEvent = show;
                    showSections();
                }
            } else {
                // The radio started, changed track or state, or closed: the tiles redraw their
                // playing marks.
                showRadio();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new Gson().fromJson(AssetReader.readAssetText(getContext(), "foryou.json"), ForYouData.class);

        IntentFilter filter = new IntentFilter("ItemForYou");
        filter.addAction(RadioPlayerActions.currentItemChangedEvent);
        filter.addAction(RadioPlayerActions.playbackStateChangedEvent);
        filter.addAction(RadioPlayerActions.radioPlayerCloseEvent);
        filter.addAction(RadioPlayerActions.radioPlayerStartedStoppedEvent);
        // Set up here rather than in onCreateView, so radio changes and the ItemForYou result are
        // caught even while there is no view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_for_you, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tabs_for_you);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvForYou);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        radioAllGenresView = (RadioAllGenresView) view.findViewById(R.id.radioAllGenresView);
        genresRadioView = (GenresRadioView) view.findViewById(R.id.genresRadioView);
        moodView = (MoodView) view.findViewById(R.id.moodView);

        showSections();
        showRadio();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * One row per section, the new-event card (900000) only while it shows.
     */
    private void showSections() {
        // The receiver can fire before onCreateView has found the list; the showSections call in
        // onCreateView draws the sections anyway.
        if (recyclerView == null) {
            return;
        }
        // A fresh filtered copy keeps data.sections whole, so the section can come back when
        // showEvent returns to true. Example: ids 900000 and 900003 with showEvent false give one
        // row, 900003.
        ArrayList<ForYouSection> sections = new ArrayList<>();
        for (ForYouSection section : data.sections) {
            if (section.sectionId != 900000 || showEvent) {
                sections.add(section);
            }
        }
        recyclerView.setAdapter(new ForYouAdapter(sections));
    }

    private void showRadio() {
        // The three radio views are found together in onCreateView, so checking one tells whether
        // all are set.
        if (moodView == null) {
            return;
        }
        radioAllGenresView.setRadioSection(data.allGenres);
        genresRadioView.setRadioSection(data.genres);
        moodView.setRadioSection(data.moods);
    }
}
