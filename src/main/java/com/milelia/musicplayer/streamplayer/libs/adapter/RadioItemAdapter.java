/*
 * Shows the stations of the first section in a RadioSection as tiles, capped at 30, and marks the
 * station that RadioPlayerManager reports as current. Sizes are fixed early: the constructor
 * derives the tile width from the screen width, and onCreateViewHolder applies it to each new
 * holder, so binds set only visibility, texts and the image. getItemCount refreshes the section
 * field from stations, and onBindViewHolder indexes into that field. Binding therefore relies on
 * getItemCount having run after the stations were filled.
 */
package com.milelia.musicplayer.streamplayer.libs.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class RadioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor argument; the playing check compares the player's current list
     * against this reference.
     */
    private RadioSection stations = new RadioSection();
    /**
     * Starts as a freshly constructed section and is swapped for the first section of stations in
     * getItemCount; onBindViewHolder reads its items from here.
     */
    private ForYouSection section = new ForYouSection();
    private Context context;
    private int itemWidth = 0;
    private int itemSize = 0;

    /**
     * Constructor with params
     *
     * @param context The contenxt.
     * @param stations   The stations list.
     */
    public RadioItemAdapter(Context context, RadioSection stations) {
        this.context = context;
        this.stations = stations;
        DeviceInfo.getInstance(HDApplication.getInstance()
                .getApplicationContext());
        // Screen width less 48 dp, halved: at 1080 px with 48 dp at 144 px, (1080 - 144) / 2.0 =
        // 468 px. The width is computed once here, not on each bind.
        itemWidth = (int) (((DeviceInfo.getScreenWidth() - DimensionUtils.dpToPx(48, context)) / 2.0));
        itemSize = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_radio_item, viewGroup, false);
        RadioViewHolder holder = new RadioViewHolder(v);

        // Sizes are set once per new holder; recycled holders keep them, so onBindViewHolder does
        // not repeat this.
        holder.itemRoot.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Artwork and playing overlay are squares of the tile width divided by 2.8: 468 / 2.8 =
        // 167.1, truncated to 167 px.
        holder.artwork.setLayoutParams(new FrameLayout.LayoutParams((int) (itemWidth/2.8f), (int) (itemWidth/2.8f)));
        holder.playingView.setLayoutParams(new FrameLayout.LayoutParams((int) (itemWidth/2.8f), (int) (itemWidth/2.8f)));

        // The cast applies before the division by 2, so this halves the truncated artwork side as
        // an integer: 167 / 2 = 83 px for the centred wave icon.
        int size = (int) (itemWidth/2.8f)/2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        holder.waveAnimation.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RadioViewHolder holder = (RadioViewHolder) viewHolder;

        // Positions index the cached section that getItemCount last set, not stations.items
        // itself.
        SectionItemModel item = section.items.get(position);

        int playbackState = RadioPlayerManager.InstanceHolder.getInstance().getPlaybackState();
        RadioSection currentList = RadioPlayerManager.InstanceHolder.getInstance().getCurrentList();
        // A station is marked only when the player's current list equals this adapter's stations
        // and the current index equals this position; a null current list marks nothing.
        boolean isPlaying = currentList != null
                && currentList.equals(this.stations)
                && position == RadioPlayerManager.InstanceHolder.getInstance().getCurrentIndex();

        if (isPlaying) {
            holder.playingView.setVisibility(View.VISIBLE);
            // States 2 and 4 show the loading spinner instead of the wave animation
            if (playbackState == 2 || playbackState == 4) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.waveAnimation.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                holder.waveAnimation.setVisibility(View.VISIBLE);
            }
            // The wave animation runs only for states 0 and 2 and stops for every other state; the
            // drawable must be an AnimationDrawable for the cast to succeed.
            if (playbackState != 0 && playbackState != 2) {
                ((AnimationDrawable)holder.waveAnimation.getDrawable()).stop();
            } else {
                ((AnimationDrawable)holder.waveAnimation.getDrawable()).start();
            }
        } else {
            // Hiding the overlay here also clears it on holders recycled from the playing
            // position.
            holder.playingView.setVisibility(View.GONE);
        }

        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        // There is no bound-item check, so the thumbnail is requested on every bind, with fit()
        // waiting for the measured size and centerCrop filling it.
        RequestCreator requestCreator = Picasso
                .get()
                .load(item.getThumbnailUrl())
                .noPlaceholder()
                .noFade()
                .centerCrop();
        requestCreator.fit();
        requestCreator.into(holder.artwork, null);

    }

    @Override
    public int getItemCount() {
        // The first section is read from the stations at each count, so sections handed in after
        // construction are shown too.
        if (this.stations.items.size() > 0) {
            section = this.stations.items.get(0);
        }
        // Caps the count at 30: 45 stations give 30 and 12 give 12, so positions past 29 are never
        // bound.
        return section.items.size() > 29 ? 30 : section.items.size();
    }

    /**
     * Finds the overlay, wave, spinner, root, artwork and text views once; unlike the section
     * adapters, it keeps no bound item.
     */
    public static final class RadioViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemRoot;
        private ImageView artwork;
        private TextView title;
        private TextView subtitle;
        FrameLayout playingView;
        ImageView waveAnimation;
        SpinKitView loadingView;

        public RadioViewHolder(View itemView) {
            super(itemView);
            playingView = (FrameLayout) itemView.findViewById(R.id.flPlayingView);
            waveAnimation = (ImageView) itemView.findViewById(R.id.ivWaveAnimation);
            loadingView = (SpinKitView) itemView.findViewById(R.id.rdLoading);
            itemRoot = (RelativeLayout) itemView.findViewById(R.id.rlItemRoot);
            artwork = (ImageView) itemView.findViewById(R.id.ivArtwork);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
        }
    }
}
