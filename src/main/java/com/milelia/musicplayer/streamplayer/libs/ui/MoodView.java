/*
 * Shows mood stations in a vertical two-column grid and plays the tapped one through the shared
 * radio player. initViews creates a single RadioSection with an empty list and gives that same
 * object to the adapter and the tap handler. setRadioSection replaces only its items and refreshes
 * the adapter, so display and playback stay on the same list. The title view is looked up but kept
 * private to this class.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.libs.adapter.MoodItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.interaction.ItemTouchListener;
import com.milelia.musicplayer.streamplayer.libs.layout.CustomSnapHelper;
import com.milelia.musicplayer.streamplayer.libs.layout.GridSpanSpacingDecoration;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

public class MoodView extends RelativeLayout {
    private MoodItemAdapter moodAdapter;

    private final int spanCount = 2;

    /**
     * Lives as long as the view; only its items field changes, so the adapter and tap handler
     * never need a new reference.
     */
    private RadioSection radioList;

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private Context context;

    private LayoutInflater inflater;

    private View rootView;

    private TextView titleView;

    public MoodView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public MoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public MoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    private void initViews() {
        // attachToRoot true adds the layout to this view and returns this view, so the lookups
        // below find the list and title inside it.
        rootView = this.inflater.inflate(R.layout.layout_mood_view, this, true);

        radioList = new RadioSection();
        // An empty list lets the adapter report zero items until setRadioSection runs.
        radioList.items = new ArrayList<>();
        moodAdapter = new MoodItemAdapter(getContext(), radioList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvRadio);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        // Vertical with two columns: mood 3 sits in row 1, column 1, counting from 0.
        layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 12 dp is passed for both spacing arguments, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new GridSpanSpacingDecoration(DimensionUtils.dpToPx(12, getContext()), DimensionUtils.dpToPx(12, getContext())));
        // Not fixed size, so the RecyclerView re-measures itself when a new section brings a
        // different number of moods.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(moodAdapter);
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ItemTouchListener.OnItemTapListener() {
            @Override
            public void onItemTapped(int position) {
                // The player gets the shared section and the tapped index, so it plays from the
                // list on screen; true is passed here where GenresRadioView passes false.
                RadioPlayerManager.InstanceHolder.getInstance().playItem(radioList, position, true);
            }
        }));

        // Attached after the layout manager and adapter, so it governs how this grid settles after
        // scrolling.
        CustomSnapHelper snapHelper = new CustomSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Shows the moods of the given list. Its sections go into the list this view already shares
     * with the adapter and the tap handler, so the object they hold stays the same.
     */
    public void setRadioSection(RadioSection radioSection) {
        // The caller's list is assigned, not copied, so later changes to it show here; a null
        // radioSection throws NullPointerException.
        radioList.items = radioSection.items;
        // A full refresh is needed because the entire list reference was replaced.
        moodAdapter.notifyDataSetChanged();
    }
}
