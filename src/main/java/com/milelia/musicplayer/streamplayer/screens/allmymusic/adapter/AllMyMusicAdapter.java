/*
 * Shows the user's library tracks as swipeable rows in a RecyclerView and sends row actions back
 * to the hosting AllMyMusicActivity. The adapter keeps the caller's track list itself, and a
 * TrackSearchIndex built over that same list is refreshed by a data observer registered in the
 * constructor and removed when the adapter detaches. Binding fills each row from an HDTrackModel,
 * wires the swipe menu buttons to handleTrackAction and a tap to a play broadcast, and lets the
 * swipe library's item manager track which rows are open. Header and footer view types exist but
 * are chosen only when their flags are set.
 */
package com.milelia.musicplayer.streamplayer.screens.allmymusic.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.NativeAdManager;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseFacade;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.ui.AllMyMusicActivity;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter.TrackSearchIndex;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class AllMyMusicAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the list it is given, so the adapter and the caller share
     * one list, and entries added or removed elsewhere change what getItemCount and binding see.
     */
    public ArrayList<HDTrackModel> tracks = new ArrayList<>();
    public TrackSearchIndex searchIndex;
    public NativeAdManager nativeAdManager;
    private boolean showFooter = false;
    private boolean showHeader = false;
    private AllMyMusicActivity activity;
    RecyclerView.AdapterDataObserver dataObserver;
    private ImageView headerImage = null;
    private boolean swiping = false;
    /**
     * Database track count at the last index rebuild; because it starts at 0, the first onChanged
     * rebuilds whenever the database holds any track.
     */
    private int lastItemCount = 0;
    public AllMyMusicAdapter(Activity activity, ArrayList<HDTrackModel> tracks) {
        // The cast means this adapter only works inside AllMyMusicActivity; any other Activity
        // throws ClassCastException here.
        this.activity = (AllMyMusicActivity) activity;
        this.tracks = tracks;
        searchIndex = new TrackSearchIndex(this.tracks);
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // With lastItemCount 10 and 12 tracks in the database, the index is rebuilt and
                // lastItemCount becomes 12; if the count drops to 8, nothing happens unless the
                // index is empty. Only a full notifyDataSetChanged reaches this code, because the
                // range callbacks are not overridden.
                int previousCount = lastItemCount;
                HDApplication.getInstance().getDatabaseHelper();
                // Rebuild the index when the library grew or the index is empty
                if (previousCount < DatabaseFacade.getTrackCount() || !searchIndex.hasTracks()) {
                    searchIndex.setTracks(AllMyMusicAdapter.this.tracks);
                    HDApplication.getInstance().getDatabaseHelper();
                    lastItemCount = DatabaseFacade.getTrackCount();
                }


            }
        };
        // The observer is registered once here and removed in onDetachedFromRecyclerView, so it
        // lives from construction until the first detach.
        registerAdapterDataObserver(dataObserver);
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;

        // The sentinel types match getItemViewType: MAX_VALUE for the footer, MIN_VALUE for the
        // header, and anything else for a track row.
        switch (viewType) {
            case Integer.MAX_VALUE:
                holder = new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hd_recyclerview_footer, viewGroup, false));
                break;

            case Integer.MIN_VALUE:
                holder = new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hd_recyclerview_header, viewGroup, false));
                break;

            default:
                holder = new TrackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.library_recently_track_item, viewGroup, false));
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Positions outside the list are left unbound; inside it, the holder is assumed to be a
        // TrackViewHolder, which holds while getItemViewType returns 1.
        if (tracks.size() > 0 && position < tracks.size()) {
            final TrackViewHolder holder = (TrackViewHolder) viewHolder;
            final HDTrackModel track = tracks.get(position);

            // Picasso crops the artwork to fill the avatar view at its measured size, with no
            // placeholder and no fade.
            RequestCreator request = Picasso.get().load(track.getArtwork()).noPlaceholder().noFade().centerCrop();
            request.fit();
            request.into(holder.avatar, null);
            // formatElapsedTime reads duration as seconds, so 225 shows as 03:45.
            holder.duration.setText(DateUtils.formatElapsedTime(track.duration));
            holder.title.setText(track.getTitle());
            holder.artist.setText(track.getArtist());

            // Drag From Right
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            // Pulls out the edit/delete panel when the row is dragged from its right edge.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.swipeLayoutWithEditDelete));
            holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // Records that a row is open; onClose clears it again.
                    swiping = true;
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    swiping = false;
                }
            });

            // Each button first closes every open swipe row, then passes the track and the
            // position it was bound at to the activity, along with an action code.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemManger.closeAllItems();
                    activity.handleTrackAction(23, track, position);

                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemManger.closeAllItems();
                    activity.handleTrackAction(22, track, position);

                }
            });

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemManger.closeAllItems();
                    activity.handleTrackAction(21, track, position);

                }
            });

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemManger.closeAllItems();
                    // Sends the whole list plus the tapped index and the source label, rather than
                    // the single track.
                    HDApplication.getInstance().sendPlayBroadcast(tracks, position, "All My Music");
                }
            });

            holder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

            // Lets the swipe item manager restore this position's open or closed state on a
            // recycled view.
            this.mItemManger.bindView(holder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so position 0 is a header even when that entry is null;
        // footer rows are marked by a null entry in tracks.
        return showHeader && position == 0
                ? Integer.MIN_VALUE
                : showFooter && tracks.get(position) == null
                ? Integer.MAX_VALUE
                : 1;
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }

    }

    private final class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Looks up each child view once per inflated row, so binding needs no findViewById calls.
     */
    public final class TrackViewHolder extends RecyclerView.ViewHolder {

        private ImageView placeholder = null;
        private SwipeLayout swipeLayout;
        private LinearLayout itemContainer;
        private ImageView avatar;
        private TextView duration;
        private TextView title;
        private TextView artist;
        private TextView deleteButton;
        private TextView editButton;
        private TextView addButton;

        private LinearLayout adContainer;
        private ImageView adIcon;
        private TextView adTitle;
        private TextView adSocialContext;
        private Button adCallToAction;
        private LinearLayout adChoicesContainer;

        public TrackViewHolder(View view) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            itemContainer = (LinearLayout) view.findViewById(R.id.llItemContainer);
            avatar = (ImageView) view.findViewById(R.id.track_avatar);
            duration = (TextView) view.findViewById(R.id.track_duration);
            title = (TextView) view.findViewById(R.id.track_title);
            artist = (TextView) view.findViewById(R.id.track_artist);
            deleteButton = (TextView) view.findViewById(R.id.tvDelete);
            editButton = (TextView) view.findViewById(R.id.tvEdit);
            addButton = (TextView) view.findViewById(R.id.tvAdd);

            adContainer = (LinearLayout) view.findViewById(R.id.fb_native_ad_container);
            adIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            adTitle = (TextView) view.findViewById(R.id.native_ad_title);
            adSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            adCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);

        }

    }

}
