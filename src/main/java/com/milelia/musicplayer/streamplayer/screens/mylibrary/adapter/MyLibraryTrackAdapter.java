/*
 * Backs the My Library track list. It binds each HDTrackModel to a swipeable row with delete, edit
 * and add actions, starts playback on tap, and runs a drop animation on long press. The tracks
 * list is held by reference and also feeds a TrackSearchIndex. A data observer rebuilds that index
 * after notifyDataSetChanged when the database reports more tracks than last seen, or when the
 * index is empty. Row actions go to MyLibraryActivity.handleTrackAction and playback to
 * HDApplication.sendPlayBroadcast. The base class's mItemManger tracks open swipe rows through
 * bindView, and the observer registered in the constructor is removed when the adapter detaches.
 */
package com.milelia.musicplayer.streamplayer.screens.mylibrary.adapter;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter.TrackSearchIndex;
import com.milelia.musicplayer.streamplayer.screens.mylibrary.ui.MyLibraryActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class MyLibraryTrackAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<ViewHolder> {
    /**
     * Both flags start false and nothing here sets them, so getItemViewType returns 1 for every
     * position.
     */
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    /**
     * Holds the most recent long-press copy; it is cleared when that copy's animation ends or is
     * cancelled.
     */
    ImageView floatingImage = null;
    private boolean swipeOpen = false;
    /**
     * Database track count at the last index rebuild, compared in onChanged to decide whether to
     * rebuild again.
     */
    private int lastDataCount = 0;
    public ArrayList<HDTrackModel> tracks = new ArrayList<>();
    MyLibraryActivity activity;
    public TrackSearchIndex searchIndex;
    RecyclerView.AdapterDataObserver dataObserver;

    /**
     * The activity must be a MyLibraryActivity or the cast throws ClassCastException; the list is
     * assigned, not copied, so later changes made by the caller show up here.
     */
    public MyLibraryTrackAdapter(Activity activity, ArrayList<HDTrackModel> tracks) {
        this.activity = (MyLibraryActivity) activity;
        this.tracks = tracks;
        this.searchIndex = new TrackSearchIndex(this.tracks);
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Example: lastDataCount 0 and 12 tracks in the database gives a rebuild and
                // stores 12; a later notify with 12 tracks and a filled index skips the rebuild. A
                // lower count after a delete does not trigger one unless the index is empty.
                if (lastDataCount < HDApplication.getInstance().getDatabaseHelper().getTrackCount()

                        || !searchIndex.hasTracks()
                        ) {
                    searchIndex.setTracks(MyLibraryTrackAdapter.this.tracks);
                    lastDataCount = HDApplication.getInstance().getDatabaseHelper().getTrackCount();
                }


            }
        };
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration in the constructor so the observer does not outlive the
        // attachment.
        unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Header and footer use the two extreme int values, so no ordinary row type can collide
        // with them.
        switch (viewType) {
            case Integer.MIN_VALUE:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.hd_recyclerview_header, parent, false));
                break;
            case Integer.MAX_VALUE:
                viewHolder = new FooterViewHolder(inflater.inflate(R.layout.hd_recyclerview_footer, parent, false));
                break;
            default:
                viewHolder = new TrackViewHolder(inflater.inflate(R.layout.library_recently_track_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions outside the list are left unbound rather than reaching tracks.get.
        if (tracks.size() <= 0) {
            return;
        }
        if (position >= tracks.size()) {
            return;
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Integer.MIN_VALUE:
                break;
            case Integer.MAX_VALUE:
                break;
            default:
                final TrackViewHolder viewHolder = (TrackViewHolder) holder;
                final HDTrackModel track = tracks.get(position);
                // fit() sizes the decode to the measured ImageView, and centerCrop fills it;
                // noPlaceholder and noFade show the artwork with no interim image or fade-in.
                RequestCreator request = Picasso.get().load(track.getArtwork()).noPlaceholder().noFade().centerCrop();
                request.fit();
                request.into(viewHolder.trackAvatar, null);
                // formatElapsedTime reads seconds, e.g. 185 shows as "03:05".
                viewHolder.durationText.setText(DateUtils.formatElapsedTime(track.duration));
                viewHolder.titleText.setText(track.getTitle());
                viewHolder.artistText.setText(track.getArtist());
                // PullOut slides the edit/delete panel in from the right edge alongside the row
                // instead of revealing it underneath.
                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.swipeLayoutWithEditDelete));
                viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {

                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // swipeOpen records only the most recent open or close event across all
                        // rows.
                        swipeOpen = true;
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        swipeOpen = false;
                    }
                });
                viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        // Action codes go to MyLibraryActivity.handleTrackAction: tvDelete sends 23,
                        // tvEdit 22, tvAdd 21. The position is the one captured at bind time, so
                        // rows must be rebound after tracks changes for it to match.
                        activity.handleTrackAction(23, track, position);
                    }
                });
                viewHolder.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        activity.handleTrackAction(22, track, position);
                    }
                });
                viewHolder.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        activity.handleTrackAction(21, track, position);
                    }
                });
                viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemManger.closeAllItems();
                        // The whole list and the tapped index are sent, labelled "My Library", so
                        // playback can continue past this row.
                        HDApplication.getInstance().sendPlayBroadcast(tracks, position, "My Library");
                    }
                });
                viewHolder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        View itemView = viewHolder.itemView;
                        RelativeLayout containerView = activity.myLibraryLayout;
                        HDTrackModel trackTemp = tracks.get(position);
                        // 1. Get the bitmap of the clicked item. It is used for the animation.
                        itemView.buildDrawingCache(true);
                        // The cache is copied into an immutable ARGB_8888 bitmap because the next
                        // line destroys the cache the copy was taken from.
                        Bitmap bm = itemView.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                        itemView.destroyDrawingCache();

                        // 2. Create a new ImageView to do the animation. Copy the
                        // clicked item's bitmap into this new view so we can animate
                        // it independently of the clicked view.
                        floatingImage = new ImageView(activity);
                        // Each press animates and removes its own copy, so a second press during
                        // this drop leaves this one's copy alone.
                        final ImageView copy = floatingImage;
                        floatingImage.setImageBitmap(bm);

                        // 3. Position the copy over the clicked view
                        Rect rowRect = new Rect();
                        Rect containerRect = new Rect();
                        itemView.getGlobalVisibleRect(rowRect);
                        containerView.getGlobalVisibleRect(containerRect);
                        final int viewWidth = itemView.getWidth();
                        final int viewHeight = itemView.getHeight();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                        // Subtracting the container's global rect gives the row's offset inside
                        // it: a row at top 400 in a container at top 150 gets topMargin 250.
                        params.setMargins(rowRect.left - containerRect.left, rowRect.top - containerRect.top, 0, 0);
                        floatingImage.setLayoutParams(params);
                        containerView.addView(floatingImage);
                        int startTop = params.topMargin; //Offset of row from top of the container
                        // The end point is the container's own height, i.e. its bottom edge in
                        // container coordinates.
                        int finalTop = containerRect.height();
                        //Slide the copy down to the bottom of the container
                        ValueAnimator animator = ValueAnimator.ofInt(startTop, finalTop);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            int topMargin = startTop;
                            int bottomMargin = finalTop;
                            int offset = 0;
                            float scale = 0f;
                            int currentHeight = 0;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                currentHeight = (int) animation.getAnimatedValue();
                                // Progress from 0 to 1: with startTop 250 and finalTop 1200, a
                                // value of 725 gives (725-250)/950 = 0.5.
                                scale = (float) (currentHeight - topMargin) / (bottomMargin - topMargin);
                                // Move the copy down and shift it right in proportion to the progress
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                                // The left margin grows to half the width: at scale 0.5 on a
                                // 1080-pixel row it is 270, and at the end it is 540.
                                params.setMargins((int) (viewWidth * scale / 2), currentHeight, 0, 0);
                                copy.setLayoutParams(params);
                            }
                        });
                        animator.setEvaluator(new IntEvaluator());
                        // Decelerating over 500 ms makes the copy drop fast at first and slow down
                        // as it nears the bottom.
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The copy is removed on both end and cancel so it never stays
                                // over the list.
                                containerView.removeView(copy);
                                floatingImage = null;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                containerView.removeView(copy);
                                floatingImage = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.start();
                        // Returning true consumes the long press, so the tap listener does not
                        // also start playback.
                        return true;
                    }
                });
                // Lets the base class's item manager restore or close this row's swipe state for
                // the given position when the holder is recycled.
                mItemManger.bindView(viewHolder.itemView, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // There is no extra slot for a header or footer; a footer would have to be a null entry
        // inside tracks.
        return tracks.size();
    }


    @Override
    public int getItemViewType(int position) {
        // 1: track row, Integer.MIN_VALUE: header, Integer.MAX_VALUE: footer
        int viewType = 1;
        boolean isHeader = hasHeader && (position == 0);
        // The short-circuit skips tracks.get unless footers are enabled.
        boolean isFooter = hasFooter && (tracks.get(position) == null);
        if (isHeader) {
            viewType = Integer.MIN_VALUE;
        } else if (isFooter) {
            viewType = Integer.MAX_VALUE;
        }
        return viewType;
    }

    /**
     * Looks up every child view once per inflated row, so onBindViewHolder only sets data and
     * listeners; the native ad views are looked up here but not set by this adapter.
     */
    public final class TrackViewHolder extends ViewHolder {
        private LinearLayout itemContainer;
        private ImageView trackAvatar;
        private TextView titleText, artistText;
        private TextView durationText;


        private SwipeLayout swipeLayout;
        private TextView deleteText, editText, addText;

        private LinearLayout nativeAdContainer;
        private ImageView nativeAdIcon;
        private TextView nativeAdTitle;
        private TextView nativeAdSocialContext;
        private Button nativeAdCallToAction;
        private LinearLayout adChoicesContainer;

        public TrackViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.llItemContainer);
            trackAvatar = (ImageView) itemView.findViewById(R.id.track_avatar);
            durationText = (TextView) itemView.findViewById(R.id.track_duration);
            titleText = (TextView) itemView.findViewById(R.id.track_title);
            artistText = (TextView) itemView.findViewById(R.id.track_artist);
            deleteText = (TextView) itemView.findViewById(R.id.tvDelete);
            editText = (TextView) itemView.findViewById(R.id.tvEdit);
            addText = (TextView) itemView.findViewById(R.id.tvAdd);

            nativeAdContainer = (LinearLayout) itemView.findViewById(R.id.fb_native_ad_container);
            nativeAdIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            nativeAdSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            nativeAdCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
        }

    }

    /**
     * Wraps the header layout; onBindViewHolder sets nothing on header or footer holders.
     */
    private final class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
