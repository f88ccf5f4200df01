/*
 * Shows radio stations in a vertical two-column grid and starts playback of the tapped station
 * through the shared radio player. initViews builds one RadioSection with an empty list and hands
 * that same object to both the adapter and the tap handler. setRadioSection later swaps only that
 * section's items and refreshes the adapter, so both always see the current stations without being
 * rebuilt. The constructors store the context and an inflater before initViews, which uses the
 * inflater first.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.libs.adapter.RadioItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.interaction.ItemTouchListener;
import com.milelia.musicplayer.streamplayer.libs.layout.CustomSnapHelper;
import com.milelia.musicplayer.streamplayer.libs.layout.TrailingSpacingDecoration;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

public class GenresRadioView extends RelativeLayout {

    private RadioItemAdapter radioAdapter;

    private final int spanCount = 2;

    /**
     * One object for the life of the view; only its items field is replaced, so the adapter and
     * the tap handler keep pointing at it.
     */
    private RadioSection radioList;

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private Context context;

    private LayoutInflater inflater;

    private View rootView;

    public GenresRadioView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public GenresRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public GenresRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    private void initViews() {
        rootView = this.inflater.inflate(R.layout.layout_radio_view, this, true);

        radioList = new RadioSection();
        // An empty list lets the adapter report zero items before setRadioSection runs.
        radioList.items = new ArrayList<>();
        radioAdapter = new RadioItemAdapter(getContext(), radioList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvRadio);
        // Vertical with two columns: station 5 sits in row 2, column 1, counting from 0.
        layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TrailingSpacingDecoration(DimensionUtils.dpToPx(12, getContext()), DimensionUtils.dpToPx(12, getContext())));
        // Not fixed size, so the RecyclerView re-measures itself when the station count changes
        // with each new section.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(radioAdapter);
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ItemTouchListener.OnItemTapListener() {
            @Override
            public void onItemTapped(int position) {
                // The player receives the whole shared section plus the tapped index, so it sees
                // the list currently on screen; false is passed here where MoodView passes true.
                RadioPlayerManager.InstanceHolder.getInstance().playItem(radioList, position, false);
            }
        }));

        // Attached after the layout manager and adapter are set, so it snaps scrolling of this
        // grid.
        CustomSnapHelper snapHelper = new CustomSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Shows the stations of the given list. Its sections go into the list this view already shares
     * with the adapter and the tap handler, so the object they hold stays the same.
     */
    public void setRadioSection(RadioSection radioSection) {
        // The caller's list is assigned, not copied, so later changes to radioSection.items appear
        // here too; a null radioSection throws NullPointerException.
        radioList.items = radioSection.items;
        // A full refresh is needed because the whole list was replaced, so no finer change notice
        // would match it.
        radioAdapter.notifyDataSetChanged();
    }
}
