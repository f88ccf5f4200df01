/*
 * Binds SectionItemModel entries to tiles three across, showing artwork, a title and a subtitle,
 * and opens OnlinePlaylistDetailActivity for a tapped tile. onBindViewHolder sizes the root and
 * the artwork on every call. When the holder receives a different item, it installs a click
 * listener tied to that item, sets the texts and starts a Picasso load. The listener starts the
 * activity through the context passed to the constructor.
 */
package com.milelia.musicplayer.streamplayer.libs.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class DiscoverItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference once the constructor runs; getItemCount and each bind
     * read it directly.
     */
    public ArrayList<SectionItemModel> items = new ArrayList<>();
    /**
     * Used both for the dp conversion and as the context that starts the detail activity on a
     * click.
     */
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Constructor with params
     *
     * @param context The contenxt.
     * @param items   The items list.
     */
    public DiscoverItemAdapter(Context context, ArrayList<SectionItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_discover_item, viewGroup, false);
        return new DiscoverViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DiscoverViewHolder holder = (DiscoverViewHolder) viewHolder;

        SectionItemModel item = items.get(position);

        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        // Four 12 dp gaps come off the screen width and the rest is split three ways; at 1080 px
        // with 12 dp at 36 px: (1080 - 144) / 3 = 312 px.
        itemWidth = (DeviceInfo.getScreenWidth() - (4 * DimensionUtils.dpToPx(12, context)))/3;
        // 9 * 312 / 16.0 = 175.5, truncated to 175 px of artwork height.
        itemHeight = (int) (9 * itemWidth / 16.0f);

        // The root height wraps its content; only the artwork below gets a fixed height.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.rootLayout.setLayoutParams(rootParams);

        FrameLayout.LayoutParams artworkParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        holder.artwork.setLayoutParams(artworkParams);

        // Listener, texts and image are reset only when a different item arrives; an equal item
        // keeps the listener that already captured an equal entry.
        if (!item.equals(holder.boundItem)) {
            holder.boundItem = item;

            // The listener is replaced together with the bound item, so a recycled tile opens the
            // entry it shows now and not the one it showed before.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // The detail screen receives the playlist id and the title under these two
                        // extra keys, both read from the item captured at bind time.
                        Intent intent = new Intent(context, OnlinePlaylistDetailActivity.class);
                        intent.putExtra("KIND_PLAYLIST_ID", item.playlistId);
                        intent.putExtra("KIND_PLAYLIST_NAME", item.title);
                        context.startActivity(intent);
                    }
                }
            });

            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);

            // fit() holds the load until the ImageView has been measured, and centerCrop fills it.
            RequestCreator requestCreator = Picasso
                    .get()
                    .load(item.getArtworkUrl())
                    .noPlaceholder()
                    .noFade()
                    .centerCrop();
            requestCreator.fit();
            requestCreator.into(holder.artwork, null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the root, card, artwork and text views once; boundItem is the last item given to this
     * holder and drives the skip check in onBindViewHolder.
     */
    public static final class DiscoverViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private CardView cardRoot;
        private ImageView artwork;
        private TextView title;
        private TextView subtitle;

        private SectionItemModel boundItem;

        public DiscoverViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemRoot);
            cardRoot = (CardView) itemView.findViewById(R.id.cvItem);
            artwork  = (ImageView) itemView.findViewById(R.id.ivArtwork);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
        }
    }
}
