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
import com.milelia.musicplayer.streamplayer.libs.adapter.GenresGridAdapter;
import com.milelia.musicplayer.streamplayer.libs.interaction.ItemTouchListener;
import com.milelia.musicplayer.streamplayer.libs.layout.ZigzagSpacingDecoration;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.ArrayList;

/**
 * Section row for a ForYouSection, shown as a two-column vertical grid under a title. A tap opens
 * the playlist detail screen.
 */
public class GenresTopView extends RelativeLayout {

    private ArrayList<SectionItemModel> items = new ArrayList<>();

    public GenresGridAdapter adapter;

    private final int spanCount = 2;

    private RecyclerView recyclerView;

    public TextView titleView;

    public ForYouSection sectionModel;

    private Context context;

    private LayoutInflater inflater;

    private View rootView;

    public int screenWidth;

    public GenresTopView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The returned instance is discarded. The call runs before the static screen width read,
        // which is captured once.
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public GenresTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    public GenresTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        initViews();
    }

    private void initViews() {
        rootView = this.inflater.inflate(R.layout.layout_genres_top_view, this, true);

        // The adapter holds the private items list, while taps read sectionModel.items. Both must
        // list the items in the same order.
        adapter = new GenresGridAdapter(getContext(), items);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvGenres);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // Both spacing arguments are 12 dp converted to pixels for the current density.
        recyclerView.addItemDecoration(new ZigzagSpacingDecoration(DimensionUtils.dpToPx(12, getContext()), DimensionUtils.dpToPx(12, getContext())));
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ItemTouchListener.OnItemTapListener() {
            @Override
            public void onItemTapped(int position) {
                // context is the object passed to super, so it equals getContext().
                Intent intent = new Intent(context, OnlinePlaylistDetailActivity.class);
                // sectionModel must be assigned before the first tap, and position must be below
                // sectionModel.items.size(). The id and the title come from the same index.
                intent.putExtra("KIND_PLAYLIST_ID", sectionModel.items.get(position).playlistId);
                intent.putExtra("KIND_PLAYLIST_NAME", sectionModel.items.get(position).title);
                getContext().startActivity(intent);
            }
        }));
        // The grid's own size does not change with its contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
}
