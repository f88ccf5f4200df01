/*
 * Lays out one square tile, two across, for each ForYouSection inside a RadioSection, and marks
 * the tile that RadioPlayerManager reports as current. Each bind reads the player's playback
 * state, current list and current index from its singleton, so the adapter holds no playback state
 * of its own and the overlay changes only when tiles are bound again. A tile's artwork is the
 * thumbnail of the first station in its section. Texts and image are set on every bind, with no
 * bound-item check.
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
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class MoodItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor argument; both the item count and the playing check compare
     * against this reference.
     */
    private RadioSection stations = new RadioSection();
    private Context context;
    private int itemWidth = 0;
    private int itemSize = 0;

    /**
     * Constructor with params
     *
     * @param context The contenxt.
     * @param stations   The stations list.
     */
    public MoodItemAdapter(Context context, RadioSection stations) {
        this.context = context;
        this.stations = stations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_mood_item, viewGroup, false);
        return new MoodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MoodViewHolder holder = (MoodViewHolder) viewHolder;

        ForYouSection item = stations.items.get(position);

        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        // Screen width less three 12 dp gaps, halved in double and then truncated: at 1080 px with
        // 12 dp at 36 px, (1080 - 108) / 2.0 = 486 px.
        itemWidth = (int) (((DeviceInfo.getScreenWidth() - (3 * DimensionUtils.dpToPx(12, context))) / 2.0));
        itemSize = itemWidth;

        // The root height wraps its content, while the artwork and the playing overlay get the
        // same square of the tile width.
        holder.itemRoot.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.artwork.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth));
        holder.playingView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth));

        // The wave icon is the tile width divided by 2.5, truncated and centred: 486 / 2.5 = 194.4
        // gives 194 px.
        int size = (int) (itemWidth/2.5);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        holder.waveAnimation.setLayoutParams(params);

        // State, list and index are read fresh from the player singleton on every bind.
        int playbackState = RadioPlayerManager.InstanceHolder.getInstance().getPlaybackState();
        RadioSection currentList = RadioPlayerManager.InstanceHolder.getInstance().getCurrentList();
        // A tile counts as playing only when the player's current list equals this adapter's
        // stations and the current index equals this position; a null current list marks no tile.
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
            // The wave animation runs only for states 0 and 2 and is stopped for every other
            // state; the wave drawable must be an AnimationDrawable, or the cast throws.
            if (playbackState != 0 && playbackState != 2) {
                ((AnimationDrawable)holder.waveAnimation.getDrawable()).stop();
            } else {
                ((AnimationDrawable)holder.waveAnimation.getDrawable()).start();
            }
        } else {
            // Tiles that are not playing hide the whole overlay, which also clears it on holders
            // recycled from the playing position.
            holder.playingView.setVisibility(View.GONE);
        }

        // There is no equality check, so texts and artwork are set again on each bind.
        holder.section = item;
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        // If the section has no stations, no image load starts and a recycled tile drops the
        // artwork of the section it showed before.
        if (item.items.size() > 0) {
            // The artwork is the first station's thumbnail in this section, cropped to fill once
            // fit() has measured the view.
            RequestCreator requestCreator = Picasso
                    .get()
                    .load(item.items.get(0).getThumbnailUrl())
                    .noPlaceholder()
                    .noFade()
                    .centerCrop();
            requestCreator.fit();
            requestCreator.into(holder.artwork, null);
        } else {
            Picasso.get().cancelRequest(holder.artwork);
            holder.artwork.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // One tile per section in stations, with no cap.
        return stations.items.size();
    }

    /**
     * Finds the overlay, wave, spinner, root, artwork and text views once; section keeps the
     * ForYouSection last bound to the holder.
     */
    public static final class MoodViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemRoot;
        private ImageView artwork;
        private TextView title;
        private TextView subtitle;
        FrameLayout playingView;
        ImageView waveAnimation;
        SpinKitView loadingView;

        private ForYouSection section;

        public MoodViewHolder(View itemView) {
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
