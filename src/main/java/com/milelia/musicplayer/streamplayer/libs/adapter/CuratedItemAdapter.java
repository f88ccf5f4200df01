/*
 * Binds SectionItemModel entries to tiles with artwork, a title and a subtitle, sized so that two
 * fit across the screen. Each bind first recomputes the width, sets it on the root layout with a
 * wrap-content height and gives the artwork a 9:16 height. Then, only when the holder receives a
 * different item, it fills the texts and starts a Picasso load. The holder's boundItem is the
 * state that lets repeated binds of the same item skip that work.
 */
package com.milelia.musicplayer.streamplayer.libs.adapter;

import android.content.Context;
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
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class CuratedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference once the constructor runs; the count and each bind read
     * it directly.
     */
    public ArrayList<SectionItemModel> items = new ArrayList<>();
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Constructor with params
     *
     * @param context The contenxt.
     * @param items   The items list.
     */
    public CuratedItemAdapter(Context context, ArrayList<SectionItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_curated_item, viewGroup, false);
        return new CuratedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CuratedViewHolder holder = (CuratedViewHolder) viewHolder;

        SectionItemModel item = items.get(position);

        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        // Three 12 dp gaps come off the screen width and the rest is halved; at 1080 px with 12 dp
        // at 36 px, each tile is (1080 - 108) / 2 = 486 px wide.
        itemWidth = (DeviceInfo.getScreenWidth() - (3 * DimensionUtils.dpToPx(12, context)))/2;
        // Float division, then truncation: 9 * 486 / 16.0 = 273.375, so the artwork is 273 px
        // tall.
        itemHeight = (int) (9 * itemWidth / 16.0f);

        // The root's height wraps its content, so only the artwork gets a fixed height.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.rootLayout.setLayoutParams(rootParams);

        // The artwork takes the full tile width and the 9:16 height computed above.
        FrameLayout.LayoutParams artworkParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        holder.artwork.setLayoutParams(artworkParams);

        // Texts and image change only when the item differs from the one already bound; the sizes
        // above are applied on every bind regardless.
        if (!item.equals(holder.boundItem)) {
            holder.boundItem = item;
            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);
            // fit() defers the load until the ImageView is measured; centerCrop then fills the
            // view's box.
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
     * Finds the root, card, artwork and text views once, and keeps the last bound item so that a
     * rebind of an equal item skips setting texts and image.
     */
    public static final class CuratedViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private CardView cardRoot;
        private ImageView artwork;
        private TextView title;
        private TextView subtitle;

        private SectionItemModel boundItem;

        public CuratedViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemRoot);
            cardRoot = (CardView) itemView.findViewById(R.id.cvItem);
            artwork  = (ImageView) itemView.findViewById(R.id.ivArtwork);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
        }
    }
}
