/*
 * Binds a playlist's detail list: position 0 shows a header with the title, an empty-state panel
 * and add-song and edit buttons, and later positions show one track each inside a SwipeLayout that
 * pulls out add, edit and delete actions. Tapping a track sends a play broadcast with the whole
 * tracks list, and long-pressing it slides a bitmap copy of the row away. Holding a row's reorder
 * handle clears scrollEnabled, which makes that long press do nothing. onItemMove sets
 * hasReordered, and the header buttons consume it by calling saveTrackOrder on the activity before
 * opening their action.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.adapter;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.listeners.ConditionChecker;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistDetailActivity;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for a playlist's detail screen. Rows from playlists come first, then rows from tracks,
 * so getItemCount is their sum. onItemMove also swaps track entries during a reorder.
 */
public final class PlaylistDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements ConditionChecker {
    /**
     * Latest ghost image made by a long press; set to null again when a ghost's animation ends or
     * is cancelled.
     */
    ImageView dragGhost = null;
    /**
     * Cleared while a finger is down on any row's reorder handle and set again on release; a long
     * press on a row is refused while it is false.
     */
    boolean scrollEnabled = true;
    /**
     * Shared by all rows: the last swipe open or close event of any row decides it, and the header
     * buttons close all rows only when it is true.
     */
    public boolean isSwiped = false;
    /**
     * Swapped in place by onItemMove, and the same list object is what the play broadcast
     * receives.
     */
    ArrayList<HDTrackModel> tracks;
    private ArrayList<HDPlaylistModel> playlists;
    /**
     * Receives every track and playlist action, and is read for playlistLayout, playlistModel and
     * orderVersion.
     */
    final PlaylistDetailActivity activity;
    private RecyclerView recyclerView;
    /**
     * Set by each accepted move and cleared once a header button has saved the order.
     */
    private boolean hasReordered = false;

    /**
     * The cast throws ClassCastException if any other Activity is passed; both lists are kept as
     * given, not copied.
     */
    public PlaylistDetailAdapter(Activity activity, ArrayList<HDPlaylistModel> playlists, ArrayList<HDTrackModel> tracks) {
        this.activity = (PlaylistDetailActivity) activity;
        this.playlists = playlists;
        this.tracks = tracks;
    }

    /**
     * Drag starts on a long press, while swipe-to-dismiss stays off; row swiping is handled by
     * each row's SwipeLayout instead.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * View type 1 gets the header layout and any other type a track row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1
                ? new HeaderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_detail_header, parent, false))
                : new DetailItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2 is a track row and type 1 the header, matching getItemViewType.
        switch (holder.getItemViewType()) {
            case 2:
                final int playlistCount = this.playlists.size();
                final DetailItemHolder itemHolder = (DetailItemHolder) holder;
                // Track rows sit after the playlist rows, so with one playlist, position 3 reads
                // tracks[2].
                final HDTrackModel track = this.tracks.get(position - playlistCount);
                // centerCrop with fit() scales the artwork to the view's measured size, so the
                // load waits until the view is laid out; no placeholder or fade is shown.
                RequestCreator requestCreator = Picasso.get().load(track.getArtwork()).noPlaceholder().noFade().centerCrop();
                requestCreator.fit();
                requestCreator.into(itemHolder.avatarView, null);
                // formatElapsedTime reads its argument as seconds, so a value of 245 shows as
                // 04:05.
                itemHolder.durationView.setText(DateUtils.formatElapsedTime(track.duration));
                itemHolder.titleView.setText(track.getTitle());
                itemHolder.artistView.setText(track.getArtist());
                // Because the handle consumes every event it gets, touches on it never reach the
                // row's click or long-click listeners.
                itemHolder.reorderContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                scrollEnabled = false;
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                scrollEnabled = true;
                                break;
                        }
                        return true; // block other event handlers
                    }
                });
                // PullOut makes the action panel slide in from the right edge alongside the row
                // instead of being uncovered underneath it.
                itemHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                itemHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemHolder.swipeLayout.findViewById(R.id.swipeLayoutWithEditDelete));
                itemHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        isSwiped = true;
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        isSwiped = false;
                    }
                });
                // Each action first closes any open swipe panel so the row is back in place before
                // the activity acts.
                itemHolder.addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        // The index is looked up at click time, not bind time, so it reflects
                        // swaps made by onItemMove since this row was bound. The code is 201 for
                        // add, 202 for edit and 203 for delete.
                        activity.showTrackAction(201, track, tracks.indexOf(track) + playlists.size());
                    }
                });
                // Same flow as add, with the edit code.
                itemHolder.editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        activity.showTrackAction(202, track, tracks.indexOf(track) + playlists.size());
                    }
                });
                // Same flow as add, with the delete code.
                itemHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        activity.showTrackAction(203, track, tracks.indexOf(track) + playlists.size());
                    }
                });
                // This index is captured at bind time and used by the long-press ghost. Play looks
                // the row up at click time, like add, edit and delete, so a row moved by a drag
                // plays its own track.
                final int trackPosition = position - playlistCount;
                itemHolder.ripItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        // Playback gets the full list plus this track's current index, with the
                        // playlist description as its label, or an empty string when the activity
                        // has no playlistModel.
                        HDApplication.getInstance().sendPlayBroadcast(tracks, tracks.indexOf(track), activity.playlistModel != null ? activity.playlistModel.getDescription() : "");
                    }
                });
                itemHolder.ripItemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the press unconsumed while the reorder handle is
                        // held.
                        if (!scrollEnabled)
                            return false;

                        View dragView = itemHolder.itemView;
                        final RelativeLayout playlistLayout = activity.playlistLayout;
                        HDTrackModel dragModel = tracks.get(trackPosition);

                        dragView.buildDrawingCache(true);
                        // The cache bitmap is copied before destroyDrawingCache so the ghost keeps
                        // an image of its own.
                        Bitmap bitmap = dragView.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                        dragView.destroyDrawingCache();

                        dragGhost = new ImageView(activity);
                        // Each press's animation moves and removes its own ghost, so a press made
                        // while an earlier ghost still slides leaves that one alone.
                        final ImageView ghost = dragGhost;
                        dragGhost.setImageBitmap(bitmap);
                        Rect dragViewBox = new Rect();
                        Rect layoutBox = new Rect();
                        dragView.getGlobalVisibleRect(dragViewBox);
                        playlistLayout.getGlobalVisibleRect(layoutBox);

                        final int width = dragView.getWidth();
                        final int height = dragView.getHeight();

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                        // Margins place the ghost exactly over the row: a row whose visible top is
                        // at 540 inside a layout whose top is at 240 gets topMargin 300.
                        layoutParams.setMargins(dragViewBox.left - layoutBox.left, dragViewBox.top - layoutBox.top, 0, 0);
                        dragGhost.setLayoutParams(layoutParams);
                        playlistLayout.addView(dragGhost);

                        final int fromMarginTop = layoutParams.topMargin;
                        // The ghost slides from the row's spot down to the layout's height, its
                        // bottom edge.
                        final int toMarginTop = layoutBox.height();

                        ValueAnimator dragAnimator = ValueAnimator.ofInt(fromMarginTop, toMarginTop);

                        dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            int lastOffset = 0;
                            float fraction = 0;
                            int animatedValue = 0;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                animatedValue = (Integer) animation.getAnimatedValue();
                                // Progress is taken from the value, not from time: going from 300
                                // to 1200, a value of 750 gives 0.5.
                                fraction = ((float)(animatedValue - fromMarginTop) / (float)(toMarginTop - fromMarginTop));

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                                // The ghost drifts right as it falls, reaching half the row width
                                // at the end; at fraction 0.5 with width 1000 the left margin is
                                // 250.
                                int offset = (int)((fraction * width)/2);
                                params.setMargins(offset, animatedValue, 0, 0);
                                ghost.setLayoutParams(params);
                            }
                        });
                        dragAnimator.setEvaluator(new IntEvaluator());
                        // The decelerating curve moves the ghost fast at first and slows it near
                        // the end over 500 ms.
                        dragAnimator.setInterpolator(new DecelerateInterpolator());
                        dragAnimator.setDuration(500);
                        dragAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Removes only the ghost this press created, then clears the
                                // shared field.
                                playlistLayout.removeView(ghost);
                                dragGhost = null;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                playlistLayout.removeView(ghost);
                                dragGhost = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        dragAnimator.start();
                        return true;
                    }
                });
                // Lets the swipe manager restore this position's open or closed state on a
                // recycled view.
                mItemManger.bindView(itemHolder.itemView, position);
                break;
            case 1:
                final HeaderHolder header = (HeaderHolder) holder;
                // The header row is position 0, so it reads the first playlist.
                final HDPlaylistModel playlist = this.playlists.get(position);
                header.titleView.setText(playlist.getDescription());
                // With no tracks the header fills the whole list and shows the empty-state panel;
                // otherwise it wraps its content and hides that panel.
                if (tracks.size() <= 0) {
                    header.headerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    header.emptyView.setVisibility(View.VISIBLE);
                } else {
                    header.headerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    header.emptyView.setVisibility(View.GONE);
                }
                header.addSongButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // close tool
                        if (isSwiped) mItemManger.closeAllItems();
                        // A pending reorder is saved once before the action opens. The flag is
                        // then reset, so later clicks skip it until the next swap.
                        if (hasReordered) {
                            activity.saveTrackOrder();
                            hasReordered = false;
                        }

                        // Code 23 opens adding songs; the edit button below uses code 21 after the
                        // same close-and-save steps.
                        activity.openPlaylistAction(23, playlist);
                    }
                });
                header.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // close tool
                        if (isSwiped) mItemManger.closeAllItems();
                        if (hasReordered) {
                            activity.saveTrackOrder();
                            hasReordered = false;
                        }

                        activity.openPlaylistAction(21, playlist);
                    }
                });
                header.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header; every other position is a track row, which fits the track
        // index math in onBindViewHolder when playlists holds one entry.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return this.playlists.size() + this.tracks.size();
    }

    /**
     * Drag-reorder hook. It refuses a move from or to a header position (below playlists.size()).
     * Otherwise it swaps tracks at the positions minus the playlist count, notifies the move and
     * sets hasReordered. It also bumps the activity's orderVersion once per accepted step.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        boolean result = false;
        int playlistCount = this.playlists.size();

        // Any move that starts or ends on a header position is refused and leaves the lists
        // untouched.
        if (fromPosition < playlistCount || toPosition < playlistCount) {
            result = false;
        } else {
            // With one playlist, a move from position 3 to 2 swaps tracks[2] and tracks[1].
            Collections.swap(this.tracks, fromPosition - playlistCount, toPosition - playlistCount);
            notifyItemMoved(fromPosition, toPosition);
            hasReordered = true;
            // Bumped once for every accepted step, so a drag across three rows adds 3.
            activity.orderVersion++;
            result = true;
        }
        return result;
    }

    /**
     * Looks up the header's views once, when the holder is created.
     */
    private static final class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerContainer;
        private TextView titleView;
        private LinearLayout emptyView;
        ImageView addSongButton;
        ImageView editButton;
        ImageView shareButton;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.headerContainer = (LinearLayout) itemView.findViewById(R.id.llPlaylistHeader);
            this.titleView = (TextView) itemView.findViewById(R.id.playlist_detail_header_title);
            this.emptyView = (LinearLayout) itemView.findViewById(R.id.llNoDataScreen);
            this.addSongButton = (ImageView) itemView.findViewById(R.id.ivAddSongToPlaylist);
            this.editButton = (ImageView) itemView.findViewById(R.id.ivEditPlaylist);
            this.shareButton = (ImageView) itemView.findViewById(R.id.ivSharePlaylist);
        }
    }

    /**
     * Looks up every row view once, when the holder is created; bind then only fills them and sets
     * listeners.
     */
    public final class DetailItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView durationView;
        private TextView titleView;
        private TextView artistView;
        private TextView deleteView;
        private TextView editView;
        private TextView addView;
        private FrameLayout reorderContainer;
        private FrameLayout ripItemContainer;
        private SwipeLayout swipeLayout;

        // facebook native ad in list
        private LinearLayout adContainer;
        private ImageView adIcon;
        private TextView adTitle;
        private TextView adSocialContext;
        private Button adCallToAction;
        private LinearLayout adChoicesContainer;

        public DetailItemHolder(View itemView) {
            super(itemView);
            this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            this.ripItemContainer = (FrameLayout) itemView.findViewById(R.id.ripItemContainer);
            this.avatarView = (ImageView) itemView.findViewById(R.id.playlist_detail_item_avatar);
            this.durationView = (TextView) itemView.findViewById(R.id.playlist_detail_item_duration);
            this.titleView = (TextView) itemView.findViewById(R.id.playlist_detail_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.playlist_detail_item_artist);
            this.reorderContainer = (FrameLayout) itemView.findViewById(R.id.playlist_detail_item_ripreorder);
            this.deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
            this.editView = (TextView) itemView.findViewById(R.id.tvEdit);
            this.addView = (TextView) itemView.findViewById(R.id.tvAdd);
            this.adContainer = (LinearLayout) itemView.findViewById(R.id.fb_native_ad_container);
            this.adIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            this.adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            this.adSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            this.adCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            this.adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
        }
    }
}
