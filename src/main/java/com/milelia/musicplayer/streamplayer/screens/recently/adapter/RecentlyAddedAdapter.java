/*
 * Binds a list of track models to swipeable rows that show artwork, title, artist and duration,
 * with a right-edge panel of add, edit and delete buttons. Tapping a button closes every open row,
 * then hands the track, its bind-time position and a numeric code to the owning
 * RecentlyAddActivity. Tapping the row itself broadcasts a play request for the whole list at that
 * position. A long press snapshots the row into a bitmap, animates the image from the row's place
 * down to the bottom of the activity's root layout, and then removes it. The adapter shares the
 * caller's list rather than copying it.
 */
package com.milelia.musicplayer.streamplayer.screens.recently.adapter;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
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
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.screens.recently.ui.RecentlyAddActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class RecentlyAddedAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * The constructor cast means this adapter can only be built with a RecentlyAddActivity; any
     * other activity throws ClassCastException at construction. That activity supplies
     * performAction and the rootLayout used by the row listeners.
     */
    RecentlyAddActivity activity;
    /**
     * The constructor replaces this empty list with its argument, so the adapter and the caller
     * work on the same list object.
     */
    ArrayList<HDTrackModel> tracks = new ArrayList<>();

    public RecentlyAddedAdapter(Activity activity, ArrayList<HDTrackModel> tracks) {
        this.activity= (RecentlyAddActivity) activity;
        this.tracks = tracks;
    }

    /**
     * Extreme int values keep these two view types apart from the ordinary row type 1 that
     * getItemViewType returns.
     */
    private final int HEADER_VIEW_TYPE = Integer.MIN_VALUE;
    private final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE;


    /**
     * Both flags start false and decide whether getItemViewType may return the header or footer
     * type.
     */
    private boolean showFooter = false;
    private boolean showHeader = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Each view type gets its own layout and holder, and any value other than the two
        // sentinels becomes a track row.
        switch(viewType){
            case HEADER_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_recyclerview_header, parent, false);
                return new HeaderViewHolder(v);
            case FOOTER_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_recyclerview_footer, parent, false);
                return new FooterViewHolder(v);
            default:
                View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_recently_track_item, parent, false);
                return new TrackViewHolder(childView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding relies on every position holding a TrackViewHolder, which is what
        // onCreateViewHolder makes whenever getItemViewType returns 1.
        final TrackViewHolder viewHolder = (TrackViewHolder) holder;

        final HDTrackModel track = tracks.get(position);

        // fit() sizes the decoded image to the avatar's measured size, centerCrop fills it, and no
        // placeholder or fade is shown.
        RequestCreator request = Picasso.get().load(track.getArtwork())
                .noPlaceholder().noFade().centerCrop();
        request.fit();
        request.into(viewHolder.avatar, null);


        // The duration is formatted as a count of seconds, so 245 shows "04:05".
        viewHolder.durationText.setText(DateUtils.formatElapsedTime(track.duration));
        viewHolder.titleText.setText(track.getTitle());
        viewHolder.artistText.setText(track.getArtist());


        // PullOut slides the button panel in from the right together with the row content instead
        // of revealing it underneath.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.swipeLayoutWithEditDelete));
        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener()
        {
            @Override
            public void onStartOpen(SwipeLayout layout) {}

            @Override
            public void onOpen(SwipeLayout layout) {
                // The shared swiping flag follows the most recent open or close event of any row.
                swiping = true;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                swiping = false;
            }
        });

        // Delete sends code 23, edit sends 22 and add sends 21. Closing all rows first means no
        // panel stays open once the activity acts, and position is the value captured when this
        // row was bound.
        viewHolder.deleteText.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                activity.performAction(23, track,position);
            }
        });

        viewHolder.editText.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                activity.performAction(22, track,position);
            }
        });

        viewHolder.addText.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                activity.performAction(21, track,position);
            }
        });

        // Plays from the tapped index within the full list instead of sending a single track; any
        // open rows are closed first.
        viewHolder.itemContainer.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                HDApplication.getInstance().sendPlayBroadcast(tracks,position, "Recently Added");
            }
        });


        viewHolder.itemContainer.setOnLongClickListener (new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View itemView = viewHolder.itemView;
                final RelativeLayout rootLayout = activity.rootLayout;
                tracks.get(position);
                // buildDrawingCache renders the row into a cache bitmap. The ARGB_8888 copy keeps
                // the pixels after destroyDrawingCache frees that cache, and false makes the copy
                // immutable.
                itemView.buildDrawingCache(true);
                // Copy the rendered item into a bitmap for the flying image
                Bitmap bitmap = itemView.getDrawingCache(true).copy( Bitmap.Config.ARGB_8888 , false);
                itemView.destroyDrawingCache();

                flyingImage = new ImageView(activity);
                // Each press animates and removes its own copy, so a second press during this
                // flight leaves this one's copy alone.
                final ImageView copy = flyingImage;
                flyingImage.setImageBitmap(bitmap);
                // Both rects are in screen coordinates, so subtracting the root's top-left corner
                // gives the row's offset inside the root layout, which becomes the copy's starting
                // margins.
                Rect itemRect = new Rect();
                Rect rootRect = new Rect();
                itemView.getGlobalVisibleRect(itemRect);
                rootLayout.getGlobalVisibleRect(rootRect);

                final int width = itemView.getWidth();
                final int height = itemView.getHeight();

                final int topMargin = itemRect.top - rootRect.top;

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (width, height);
                params.setMargins(itemRect.left - rootRect.left, itemRect.top - rootRect.top, 0, 0 );
                flyingImage.setLayoutParams(params);
                rootLayout.addView(flyingImage);
                // The animation ends when the copy's top edge reaches the root's height, that is,
                // its bottom edge, so the image slides out of sight.
                final int endTop = rootRect.height();

                // Move the copy from the item's position down to the bottom of the root layout
                ValueAnimator animator = ValueAnimator.ofInt(topMargin, endTop);

                animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
                    int offset = 0;
                    float fraction = 0;
                    int animatedValue = 0;

                    // fraction runs from 0 to 1 along the drop, and the left margin grows to half
                    // the row width. For example, with topMargin 100, endTop 900 and width 1080, a
                    // value of 500 gives fraction 400/800 = 0.5 and a left margin of 270; at 900
                    // the margin is 540.
                    public void onAnimationUpdate(ValueAnimator animation) {
                        animatedValue = (int) animation.getAnimatedValue();
                        fraction = (animatedValue - topMargin) / (float) (endTop - topMargin);
                        // Fresh params on each frame, applied through setLayoutParams, make the
                        // root lay the copy out again at the new margins.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.setMargins((int) (fraction * width / 2.0F), animatedValue, 0, 0);
                        copy.setLayoutParams(params);
                    }
                });

                // The DecelerateInterpolator makes the drop start fast and slow down over the 500
                // ms duration.
                animator.setEvaluator (new IntEvaluator());
                animator.setInterpolator (new DecelerateInterpolator());
                animator.setDuration(500);
                animator.addListener (new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart (Animator animation) {}

                    @Override
                    public void onAnimationEnd (Animator animation) {
                        // Removing the copy on both end and cancel keeps the temporary view from
                        // staying in the root layout. Android calls end after a cancel, and
                        // removing a view that is no longer a child does nothing.
                        rootLayout.removeView(copy);
                        flyingImage = null;
                    }

                    @Override
                    public void onAnimationCancel (Animator animation) {
                        rootLayout.removeView(copy);
                        flyingImage = null;
                    }

                    @Override 
                    public void onAnimationRepeat (Animator animation) {}
                });

                animator.start();

                // Returning true consumes the long press so the ordinary click listener does not
                // also fire.
                return true;
            }
        });

        // Registers this row with the swipe library's item manager so its open state is tracked by
        // position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // Each position maps to one list entry; no extra slots are counted for a header or footer.
        return tracks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list selects the footer type when showFooter is set, so a null
        // placeholder marks where a footer row goes.
        if (showHeader && position == 0) {
            return HEADER_VIEW_TYPE;
        } else if (showFooter && tracks.get(position) == null) {
            return FOOTER_VIEW_TYPE;
        }

        return 1;
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    private final class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Finds each child view once per holder, so binding only sets content and listeners.
     */
    final public class TrackViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView titleText;
        private TextView artistText;
        private TextView durationText;
        private TextView deleteText;
        private TextView editText;
        private TextView addText;

        ImageView overlayImage = null;


        private LinearLayout itemContainer;
        private SwipeLayout swipeLayout;

        private LinearLayout adContainer;
        private ImageView adIcon;
        private TextView adTitle;
        private TextView adSocialContext;
        private Button adCallToAction;
        private LinearLayout adChoicesContainer;

        public TrackViewHolder(View itemView) {
            super(itemView);
            swipeLayout= (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.llItemContainer);
            avatar = (ImageView) itemView.findViewById(R.id.track_avatar);
            durationText = (TextView) itemView.findViewById(R.id.track_duration);
            titleText = (TextView) itemView.findViewById(R.id.track_title);
            artistText = (TextView) itemView.findViewById(R.id.track_artist);
            deleteText = (TextView) itemView.findViewById(R.id.tvDelete);
            editText = (TextView) itemView.findViewById(R.id.tvEdit);
            addText = (TextView) itemView.findViewById(R.id.tvAdd);
            adContainer = (LinearLayout) itemView.findViewById(R.id.fb_native_ad_container);
            adIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            adSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            adCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
        }
    }


    /**
     * The swipe listener attached in onBindViewHolder sets this when any row opens and clears it
     * when one closes.
     */
    private boolean swiping = false;
    /**
     * Points at the most recent flying copy and is set to null when an animation ends or is
     * cancelled; each animation removes its own local copy rather than the view this field holds.
     */
    ImageView flyingImage = null;

}
