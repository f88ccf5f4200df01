/*
 * Shows the up-next queue as a list with swipe and touch gestures, and pushes changes from the
 * list back into the playback engine. The adapter is built over the public tracks list. When the
 * adapter reports a data change, the listener rebuilds the engine's upcoming queue in the order of
 * that list. Dragging the list closes any swiped-open row. isSwipeOpen and closeSwipedItems let
 * callers check for and close those rows.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.floatingplayer.adapter.UpNextAdapter;
import com.milelia.musicplayer.streamplayer.observers.ItemTouchCallback;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public final class UpNextView extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private RecyclerView recyclerView;
    public UpNextAdapter adapter;
    private ItemTouchHelper touchHelper;

    /**
     * Passed to the adapter below; the change listener reads the queue order from this list.
     */
    public ArrayList<HDTrackModel> tracks = new ArrayList<>();

    public UpNextView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.rootView = inflater.inflate(R.layout.layout_floating_player_tab_view_tab_up_next_view, this, true);
        this.adapter = new UpNextAdapter(this.getContext(), this.tracks);
        // Runs whenever the adapter reports a data change, and brings the engine's upcoming queue
        // into line with the current order of tracks.
        this.adapter.listener = new UpNextAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                PlaybackController controller = PlaybackController.Instance.getInstance();
                ArrayList<HDTrackModel> currentTracks = UpNextView.this.tracks;
                // With no bound service there is no engine to update, so the change is dropped.
                if (controller.service != null) {
                    ArrayList<MediaModel> mediaModels = new ArrayList<>();
                    MediaModel currentMedia = controller.getCurrentModel();
                    String source = currentMedia != null ? currentMedia.sourceLabel : "UpNext";
                    // For each track, every upcoming model whose trackInfo is the very same object
                    // (reference, not equals) is appended, so the output follows the order of
                    // tracks. For example, tracks [B, A] against upcoming [A, B] gives [model of
                    // B, model of A]. A track with no matching model is left out.
                    for (HDTrackModel track : currentTracks) {
                        // The queue's own model of each track is reused: turning shuffle off
                        // orders the queue by finding its models in the original list.
                        for (MediaModel model : controller.service.engine.getUpcomingTracks()) {
                            if (model.trackInfo == track) {
                                mediaModels.add(model);
                            }
                        }
                    }
                    // Replaces the engine's upcoming list with the rebuilt, reordered models.
                    controller.service.engine.updateUpcoming(mediaModels);
                }
            }
        };

        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvUpNext);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setItemAnimator(new SlideInLeftAnimator());
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Closes every swiped-open row as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && UpNextView.this.adapter.swipeOpen) {
                    UpNextView.this.adapter.mItemManger.closeAllItems();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.recyclerView.setAdapter(this.adapter);

        // Attaches a touch callback, built on the same adapter, that handles row gestures on this
        // list.
        this.touchHelper = new ItemTouchHelper(new ItemTouchCallback(this.adapter));
        this.touchHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * Gives false when there is no adapter, and otherwise the adapter's swipeOpen flag.
     */
    public final boolean isSwipeOpen() {
        return (adapter == null) ? false : adapter.swipeOpen;
    }

    public final void closeSwipedItems() {
        if (adapter != null) {
            adapter.mItemManger.closeAllItems();
        }
    }
}
