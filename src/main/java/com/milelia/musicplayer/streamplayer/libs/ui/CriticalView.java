/*
 * Builds a titled, horizontally scrolling row of section items that settles on one item at a time
 * and opens a playlist detail screen when an item is tapped. Each constructor stores the context
 * and an inflater, reads the screen width, then calls initViews. initViews inflates the layout
 * into this view and wires the list, adapter, spacing, tap handling and snapping. Taps read their
 * data from the public sectionModel, not from the adapter's list, so sectionModel must be assigned
 * before the first tap.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.libs.adapter.CriticalItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.interaction.ItemTouchListener;
import com.milelia.musicplayer.streamplayer.libs.layout.FirstItemSpacingDecoration;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

public class CriticalView extends RelativeLayout {

    /**
     * Starts empty and is handed to the adapter in initViews as its backing list.
     */
    private ArrayList<SectionItemModel> items = new ArrayList<>();

    public CriticalItemAdapter criticalAdapter;

    private RecyclerView recyclerView;

    public TextView titleView;

    /**
     * Tap handling indexes sectionModel.items by adapter position, so this must be non-null before
     * any tap and hold items in the same order the adapter shows them.
     */
    public ForYouSection sectionModel;

    private Context context;

    private LayoutInflater inflater;

    private View rootView;

    public int screenWidth;

    public CriticalView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The singleton is set up with the application context, not this view's context, before
        // the static width read on the next line.
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public CriticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public CriticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    private void initViews() {
        // With this view as parent and attachToRoot true, the layout becomes a child of this
        // RelativeLayout and inflate returns this view, so the findViewById calls below search the
        // new children.
        rootView = this.inflater.inflate(R.layout.layout_critical_view, this, true);

        criticalAdapter = new CriticalItemAdapter(getContext(), items);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCritical);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The 12 dp gap is converted to pixels here because item decorations work in pixels.
        recyclerView.addItemDecoration(new FirstItemSpacingDecoration(DimensionUtils.dpToPx(12, getContext())));
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ItemTouchListener.OnItemTapListener() {
            @Override
            public void onItemTapped(int position) {
                Intent intent = new Intent(getContext(), OnlinePlaylistDetailActivity.class);
                // Extras come from the tapped position: a tap on the third card sends
                // sectionModel.items.get(2)'s playlistId and title, and a position past the end of
                // that list throws IndexOutOfBoundsException.
                intent.putExtra("KIND_PLAYLIST_ID", sectionModel.items.get(position).playlistId);
                intent.putExtra("KIND_PLAYLIST_NAME", sectionModel.items.get(position).title);
                getContext().startActivity(intent);
            }
        }));
        // Tells RecyclerView that adapter changes never alter its own size, so it skips
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(criticalAdapter);

        // PagerSnapHelper makes each fling or drag settle with one item centered, moving at most
        // one item per swipe.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }
}
