/*
 * Binds SectionItemModel entries to square tiles, two across, each showing artwork and a title.
 * Each bind computes a side length from the screen width and applies it to the root as both width
 * and height. The title and the Picasso image load run only when the holder receives an item
 * different from its boundItem. GenresItemAdapter inflates the same layout and binds it with the
 * same steps.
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

public final class GenresGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
    public GenresGridAdapter(Context context, ArrayList<SectionItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_genres_item, viewGroup, false);
        return new GenresGridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GenresGridViewHolder holder = (GenresGridViewHolder) viewHolder;

        SectionItemModel item = items.get(position);

        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        // Three 12 dp gaps come off the screen width and the rest is halved; at 1080 px with 12 dp
        // at 36 px: (1080 - 108) / 2 = 486 px.
        itemWidth = (DeviceInfo.getScreenWidth() - (3 * DimensionUtils.dpToPx(12, context))) / 2;
        // Height equals width, so tiles are square: 486 by 486 px in the example above.
        itemHeight = itemWidth;

        // Set on every bind, even when the item is unchanged, so a recycled holder always gets the
        // current side length.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.rootLayout.setLayoutParams(rootParams);

        // A new holder starts with a null boundItem; afterwards, an equal item skips the title and
        // image work below.
        if (!item.equals(holder.boundItem)) {
            holder.boundItem = item;

            // Only a title is set here; there is no subtitle.
            holder.title.setText(item.title);

            // fit() waits for the ImageView to be measured before loading, and centerCrop fills
            // the square.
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
     * The view with id rlItemRoot is cast to FrameLayout, so it must be a FrameLayout in the
     * layout, or this constructor throws ClassCastException.
     */
    public static final class GenresGridViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootLayout;
        private CardView cardRoot;
        private ImageView artwork;
        private TextView title;

        private SectionItemModel boundItem;

        public GenresGridViewHolder(View itemView) {
            super(itemView);
            rootLayout = (FrameLayout) itemView.findViewById(R.id.rlItemRoot);
            cardRoot = (CardView) itemView.findViewById(R.id.cvItem);
            artwork  = (ImageView) itemView.findViewById(R.id.ivArtwork);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
