/*
 * Binds a list of SectionItemModel entries to card tiles that show only artwork, loaded with
 * Picasso. Each bind sizes the card from the current screen width, so every tile gets the same
 * size. A holder remembers the item it last showed, and the image request is issued only when a
 * different item lands in that holder. The list passed to the constructor is kept by reference,
 * and getItemCount reads its size directly.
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

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class CriticalItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor's list, so the adapter and the caller share one list, and later
     * changes to it show at the next count.
     */
    public ArrayList<SectionItemModel> items = new ArrayList<>();
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Constructor with params
     *
     * @param context The context.
     * @param items   The items list.
     */
    public CriticalItemAdapter(Context context, ArrayList<SectionItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_critical_item, viewGroup, false);
        return new CriticalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CriticalViewHolder holder = (CriticalViewHolder) viewHolder;

        SectionItemModel item = items.get(position);

        // The returned instance is not kept; the width comes from the static getScreenWidth, which
        // is read after this call.
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        // Width is the screen width less 64 dp, and the height keeps a 7:16 ratio with integer
        // division; with a 1080 px screen and 64 dp at 192 px, the card is 888 by 388 px (6216 /
        // 16 = 388.5, truncated).
        itemWidth = DeviceInfo.getScreenWidth() - DimensionUtils.dpToPx(64, context);
        itemHeight = (7 * itemWidth) / 16;

        // The size is set on every bind, even when the image step below is skipped, so a recycled
        // holder always takes the current size.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        holder.cardRoot.setLayoutParams(rootParams);

        // If the holder already shows an equal item, the image load is skipped; a new holder's
        // boundItem starts null.
        if (!item.equals(holder.boundItem)) {
            holder.boundItem = item;
            // fit() waits until the ImageView is measured and resizes to it, and centerCrop then
            // fills that box.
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
     * Finds the card and artwork views once at creation and keeps the item last loaded into them
     * for the equality check in onBindViewHolder.
     */
    public static final class CriticalViewHolder extends RecyclerView.ViewHolder {
        private SectionItemModel boundItem;
        private CardView cardRoot;
        private ImageView artwork;

        public CriticalViewHolder(View itemView) {
            super(itemView);
            cardRoot = (CardView) itemView.findViewById(R.id.cvItemRoot);
            artwork = (ImageView) itemView.findViewById(R.id.ivArtwork);
        }
    }
}
