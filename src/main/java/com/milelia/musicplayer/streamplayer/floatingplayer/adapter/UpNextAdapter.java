/*
 * Shows the floating player's Up Next queue as swipeable rows, each with Picasso artwork, title,
 * artist and duration, plus a remove button revealed by swiping. Removing a row or tapping it
 * looks up the row's track in the list by track id and passes that index plus one to the playback
 * engine held by PlaybackController. A tap also asks the session tracker to update the played
 * track. Dragging rows swaps entries in the shared list and then calls the OnDataChangedListener.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.listeners.ConditionChecker;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.observers.EmptyCallback;
import com.milelia.musicplayer.streamplayer.observers.PlaybackListener;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * mItemManger, inherited from RecyclerSwipeAdapter, keeps track of which rows are swiped open.
 * bindView registers each row with it, and closeAllItems shuts every open row.
 */
public final class UpNextAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>
        implements ConditionChecker {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so the swaps in onItemMove also change the caller's list.
     */
    private ArrayList<HDTrackModel> tracks;
    private SwipeLayout openedSwipeLayout;
    /**
     * Becomes true when a row's swipe layout finishes opening and false when one closes. It is
     * public, so it can be read or reset from outside the adapter.
     */
    public boolean swipeOpen = false;
    private RecyclerView recyclerView;
    /**
     * Called after each accepted drag swap; it may be null.
     */
    public OnDataChangedListener listener;
    private int mode;
    private final EmptyCallback emptyStateListener = new EmptyCallback() {
    };

    /**
     * isLongPressDragEnabled and isItemViewSwipeEnabled are exact opposites: mode 1 or 3 enables
     * swiping, and any other value dragging. With the default mode of 0 rows drag and do not swipe.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return mode != 1
                && mode != 3;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mode == 1
                || mode == 3;
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * The adapter works on the given list itself, so later changes made by the caller must be
     * followed by a notify call.
     */
    public UpNextAdapter(Context context, ArrayList<HDTrackModel> tracks) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.tracks = tracks;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.up_next_track_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TrackViewHolder viewHolder = (TrackViewHolder) holder;
        final HDTrackModel track = this.tracks.get(position);

        // fit() defers loading until the image view is measured, which gives centerCrop the target
        // size it needs.
        RequestCreator requestCreator = Picasso.get().load(track.getArtwork()).noPlaceholder()
                .noFade().centerCrop();
        requestCreator.fit();
        requestCreator.into(viewHolder.avatarView, null);

        viewHolder.titleView.setText(track.getTitle());
        viewHolder.artistView.setText(track.getArtist());
        // formatElapsedTime treats the value as seconds, so a duration of 245 shows as 04:05.
        viewHolder.durationView.setText(DateUtils.formatElapsedTime(track.duration));

        openedSwipeLayout = viewHolder.swipeLayout;
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Swiping from the right edge pulls the swipeLayoutWithRemove child out beside the row, as
        // PullOut mode sets.
        viewHolder.swipeLayout.addDrag(
                SwipeLayout.DragEdge.Right,
                viewHolder.swipeLayout.findViewById(R.id.swipeLayoutWithRemove));

        viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                swipeOpen = true;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                swipeOpen = false;
            }
        });

        // Open rows close first. The loop stops at the first entry with the same track id and
        // reaches tracks.size() if none matches. For example, the third row gives index 2 and
        // calls removeFromQueue(3). Nothing is removed while no service is bound.
        viewHolder.removeButton.setOnClickListener(view -> {
            UpNextAdapter.this.mItemManger.closeAllItems();
            PlaybackController controller = PlaybackController.Instance.getInstance();
            int index = 0;
            for (HDTrackModel listed : tracks) {
                if (listed.getTrackId() == track.getTrackId()) {
                    break;
                }
                index++;
            }
            if (controller.service != null) {
                controller.service.engine.removeFromQueue(index + 1);
            }
        });

        // Uses the same index lookup to call queueNext. Any exception from the tracker chain is
        // swallowed, so it cannot undo the queue change already made.
        viewHolder.itemLayout.setOnClickListener(view -> {
            UpNextAdapter.this.mItemManger.closeAllItems();
            PlaybackController controller = PlaybackController.Instance.getInstance();
            int index = 0;
            for (HDTrackModel listed : tracks) {
                if (listed.getTrackId() == track.getTrackId()) {
                    break;
                }
                index++;
            }
            if (controller.service != null) {
                controller.service.engine.queueNext(index + 1);
            }
            try {
                HDApplication.getInstance().getInHouseManager().store.client.session.tracker.updatePlayedTrack();
            } catch (Exception ignored) {

            }
        });

        // Registers the row with the swipe item manager under its position, so the manager can
        // open or close it by position.
        this.mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * A move is refused when the two positions add up to zero or less, as for 0 to 0. Otherwise
     * the two entries trade places, which for adjacent rows is the same as a move. For example,
     * dragging row 2 onto row 3 swaps entries 2 and 3, notifies the view, then calls the listener.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition + toPosition <= 0) {
            return false;
        }
        Collections.swap(tracks, fromPosition + 0, toPosition + 0);
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onDataChanged();
        }
        return true;
    }

    /**
     * Holds one row's views. Through PlaybackListener the row turns light grey on onPlay and white
     * on onStop.
     */
    public final class TrackViewHolder extends RecyclerView.ViewHolder implements PlaybackListener {

        private SwipeLayout swipeLayout;
        private ImageView avatarView;
        private TextView titleView;
        private TextView artistView;
        private ImageView reorderHandle;
        private TextView removeButton;
        private TextView durationView;
        private LinearLayout itemLayout;

        public TrackViewHolder(View view) {
            super(view);

            // itemView is the same view passed to super, so these lookups search the same row.
            this.removeButton = (TextView) itemView.findViewById(R.id.tvRemove);
            this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            this.avatarView = (ImageView) view.findViewById(R.id.track_avatar);
            this.titleView = (TextView) view.findViewById(R.id.track_title);
            this.artistView = (TextView) view.findViewById(R.id.track_artist);
            this.reorderHandle = (ImageView) view.findViewById(R.id.track_reorder);
            this.durationView = (TextView) itemView.findViewById(R.id.track_duration);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.lnTrackItem);
        }

        @Override
        public void onPlay() {
            this.itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onStop() {
            this.itemView.setBackgroundColor(Color.WHITE);
        }
    }
}
