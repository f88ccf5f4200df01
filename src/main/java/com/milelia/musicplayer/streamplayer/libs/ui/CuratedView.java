/*
 * Builds a titled two-column grid of section items that opens a playlist detail screen when an
 * item is tapped. Each constructor stores the context and an inflater and reads the screen width,
 * then calls initViews, which inflates the layout and wires the grid, adapter, spacing and tap
 * handling. Tapped positions are looked up in the public sectionModel rather than in the adapter's
 * list, so both must list the same items in the same order.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.libs.adapter.CuratedItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.interaction.ItemTouchListener;
import com.milelia.musicplayer.streamplayer.libs.layout.ZigzagSpacingDecoration;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

public class CuratedView extends RelativeLayout {

    /**
     * Starts empty and becomes the adapter's backing list in initViews.
     */
    private ArrayList<SectionItemModel> items = new ArrayList<>();

    public CuratedItemAdapter curatedAdapter;

    /**
     * Two columns in a vertical grid: position 5 lands in row 2, column 1, counting from 0.
     */
    private final int spanCount = 2;

    private RecyclerView recyclerView;

    public TextView titleView;

    /**
     * Must be non-null before the first tap, since the tap handler reads its items by position.
     */
    public ForYouSection sectionModel;

    private Context context;

    private LayoutInflater inflater;

    private View rootView;

    public int screenWidth;

    public CuratedView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public CuratedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public CuratedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Here the width is read before the inflater is created; this order is harmless because
        // initViews, which needs the inflater on its first line, still runs last.
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        this.inflater = LayoutInflater.from(this.context);
        initViews();
    }

    private void initViews() {
        // attachToRoot true adds the layout as this view's child and returns this view, so the
        // lookups below find the RecyclerView and title inside it.
        rootView = this.inflater.inflate(R.layout.layout_curated_view, this, true);

        curatedAdapter = new CuratedItemAdapter(getContext(), items);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCurated);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        // GridLayoutManager defaults to vertical, so items fill left to right across the two
        // columns and then wrap to the next row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // 12 dp is used for both spacing arguments, converted to pixels because decorations
        // measure in pixels.
        recyclerView.addItemDecoration(new ZigzagSpacingDecoration(DimensionUtils.dpToPx(12, getContext()), DimensionUtils.dpToPx(12, getContext())));
        // Adapter changes never resize the RecyclerView itself, so it skips re-measuring on
        // updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(curatedAdapter);
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ItemTouchListener.OnItemTapListener() {
            @Override
            public void onItemTapped(int position) {
                Intent intent = new Intent(getContext(), OnlinePlaylistDetailActivity.class);
                // A tap on position 3 sends sectionModel.items.get(3)'s playlistId and title; a
                // position beyond that list throws IndexOutOfBoundsException.
                intent.putExtra("KIND_PLAYLIST_ID", sectionModel.items.get(position).playlistId);
                intent.putExtra("KIND_PLAYLIST_NAME", sectionModel.items.get(position).title);
                getContext().startActivity(intent);
            }
        }));
    }
}
