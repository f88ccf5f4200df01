/*
 * Binds SectionItemModel entries to square tiles two across, each with artwork and a title, using
 * the same layout and the same bind steps as GenresGridAdapter. On every bind, a side length
 * derived from the screen width is set on the root for width and height. The title and the Picasso
 * load then run only if the holder's boundItem differs from the item at that position.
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

public final class GenresItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference once the constructor runs, so getItemCount and each
     * bind read it directly.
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
    public GenresItemAdapter(Context context, ArrayList<SectionItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_genres_item, viewGroup, false);
        return new GenresViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GenresViewHolder holder = (GenresViewHolder) viewHolder;

        SectionItemModel item = items.get(position);

        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        // Screen width less three 12 dp gaps, halved with integer division; for 1080 px and 12 dp
        // at 36 px, the side is 486 px.
        itemWidth = (DeviceInfo.getScreenWidth() - (3 * DimensionUtils.dpToPx(12, context))) / 2;
        // Square tile: the height is the same 486 px.
        itemHeight = itemWidth;

        // Applied on each bind, so tiles keep the same size whether the holder is new or recycled.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.rootLayout.setLayoutParams(rootParams);

        // Skips the title and image when the holder already shows an equal item; a new holder's
        // boundItem starts null.
        if (!item.equals(holder.boundItem)) {
            holder.boundItem = item;

            holder.title.setText(item.title);

            // The load waits, via fit(), until the ImageView has a measured size, and centerCrop
            // fills it.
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
     * rlItemRoot is cast to FrameLayout, so the layout must declare that view as a FrameLayout for
     * this constructor to succeed.
     */
    public static final class GenresViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootLayout;
        private CardView cardRoot;
        private ImageView artwork;
        private TextView title;

        private SectionItemModel boundItem;

        public GenresViewHolder(View itemView) {
            super(itemView);
            rootLayout = (FrameLayout) itemView.findViewById(R.id.rlItemRoot);
            cardRoot = (CardView) itemView.findViewById(R.id.cvItem);
            artwork  = (ImageView) itemView.findViewById(R.id.ivArtwork);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
