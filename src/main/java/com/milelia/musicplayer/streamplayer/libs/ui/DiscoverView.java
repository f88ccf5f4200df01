/*
 * Builds a titled, horizontally scrolling grid of section items laid out in two rows. Each
 * constructor stores the context and an inflater and reads the screen width, then calls initViews,
 * which inflates the layout and attaches the adapter, layout manager and spacing. Unlike the
 * playlist views beside it, this view installs no tap handling, so items here only display
 * content.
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
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.libs.adapter.DiscoverItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.layout.TrailingPairSpacingDecoration;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

public class DiscoverView extends RelativeLayout {

    /**
     * Starts empty and becomes the adapter's backing list in initViews.
     */
    private ArrayList<SectionItemModel> items = new ArrayList<>();

    public DiscoverItemAdapter discoverAdapter;

    /**
     * With the horizontal grid below, this is the number of rows: positions 0 and 1 fill the first
     * column top then bottom, position 2 starts the second column, and 5 items take 3 columns.
     */
    private final int spanCount = 2;

    private RecyclerView recyclerView;

    public TextView titleView;

    public ForYouSection sectionModel;
    private Context context;

    private LayoutInflater inflater;

    private View rootView;

    public int screenWidth;

    public DiscoverView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public DiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public DiscoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    private void initViews() {
        // attachToRoot true makes the layout a child of this view and returns this view, so the
        // lookups below search its children.
        rootView = this.inflater.inflate(R.layout.layout_discover_view, this, true);

        discoverAdapter = new DiscoverItemAdapter(getContext(), items);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvDiscover);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        // HORIZONTAL makes the spans rows and scrolling sideways; false keeps items in
        // start-to-end order.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.HORIZONTAL, false));
        // The same 12 dp, converted to pixels, is passed for both spacing arguments.
        recyclerView.addItemDecoration(new TrailingPairSpacingDecoration(DimensionUtils.dpToPx(12, getContext()), DimensionUtils.dpToPx(12, getContext())));
        // Adapter changes never resize the RecyclerView itself, so it skips re-measuring on
        // updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(discoverAdapter);
    }
}
