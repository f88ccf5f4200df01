/*
 * Presents a titled, horizontally scrolling row of top tracks that snaps one page at a time and
 * opens a playlist detail screen for the tapped entry. Construction records the screen width and
 * builds the RecyclerView around an adapter handed this class's items list. Callers fill the
 * public adapter, titleView and section fields. Taps resolve their position against section.items,
 * so section must be set, with its items in the same order as the adapter's, before the user taps.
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
import com.milelia.musicplayer.streamplayer.libs.adapter.TopTrackAdapter;
import com.milelia.musicplayer.streamplayer.libs.interaction.ItemTouchListener;
import com.milelia.musicplayer.streamplayer.libs.layout.FirstItemSpacingDecoration;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

public class TopTrackWorldwideView extends RelativeLayout {

    /**
     * Captured once per constructor from DeviceInfo, before initViews runs.
     */
    public int screenWidth;
    public TopTrackAdapter adapter;
    public TextView titleView;
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Created empty and handed to TopTrackAdapter in initViews.
     */
    private ArrayList<SectionItemModel> items = new ArrayList<>();

    public ForYouSection section;

    public TopTrackWorldwideView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public TopTrackWorldwideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public TopTrackWorldwideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_top_track_worldwide_view, this, true);

        adapter = new TopTrackAdapter(getContext(), items);
        recyclerView = rootView.findViewById(R.id.rvTopTrackWorldwide);
        titleView = rootView.findViewById(R.id.tvTitle);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The decoration receives 12dp converted to pixels by dpToPx.
        recyclerView.addItemDecoration(new FirstItemSpacingDecoration(DimensionUtils.dpToPx(12, getContext())));
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ItemTouchListener.OnItemTapListener() {
            @Override
            public void onItemTapped(int position) {
                Intent intent = new Intent(getContext(), OnlinePlaylistDetailActivity.class);
                // The adapter position indexes section.items directly, so a null section or a
                // position past its end throws here.
                intent.putExtra("KIND_PLAYLIST_ID", section.items.get(position).playlistId);
                intent.putExtra("KIND_PLAYLIST_NAME", section.items.get(position).title);
                getContext().startActivity(intent);
            }
        }));

        // Tells RecyclerView that its own size does not change with the adapter's content, so item
        // updates need not resize the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // PagerSnapHelper settles each fling on a single item, so the row scrolls one item at a
        // time like a pager.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

}
