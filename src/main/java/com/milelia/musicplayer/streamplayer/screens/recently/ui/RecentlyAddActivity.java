/*
 * Lists the recently added tracks from TrackDao in a RecyclerView and swaps in an empty
 * placeholder when there are none. It also carries out the add-to-playlist, edit and delete
 * actions for one row through performAction. reloadTracks runs on every resume and after an edit
 * has been saved. Edits and deletes come back as local broadcasts whose actions are the same
 * sender tags this screen hands to the edit screen and to the delete sheet. performAction records
 * the chosen track and position first, because the delete broadcast carries only an id and the
 * receiver uses that stored state to find the row to remove.
 */
package com.milelia.musicplayer.streamplayer.screens.recently.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity.ActionSheetLauncher;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.DeleteTrackSheet;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.SongImportSheet;
import com.milelia.musicplayer.streamplayer.screens.recently.adapter.RecentlyAddedAdapter;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class RecentlyAddActivity extends BaseActivity {

    public RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private RecentlyAddedAdapter adapter;
    /**
     * The adapter is given this exact list instance, so reloads clear and refill it in place
     * instead of assigning a new list.
     */
    private ArrayList<HDTrackModel> tracks = new ArrayList<HDTrackModel>();
    private LinearLayoutManager layoutManager;
    private TextView noResultTitle;
    private LinearLayout emptyLayout, noResultLayout;

    /**
     * Set by performAction and read later by the delete branch of trackReceiver, which has no
     * other way to know which row the deleted id belongs to.
     */
    private HDTrackModel selectedTrack;
    private int selectedPosition;

    /**
     * Created on the first resume and reused on later resumes.
     */
    private com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker screenTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recently_fragment);

        emptyLayout = (LinearLayout) findViewById(R.id.llRecentlyAddEmpty);
        noResultLayout = (LinearLayout) findViewById(R.id.llNoResult);
        noResultTitle = (TextView) findViewById(R.id.txtTitleNoResult);
        rootLayout = (RelativeLayout) findViewById(R.id.rlRecentlyAdded);
        recyclerView = (RecyclerView) findViewById(R.id.rvRecentlyTrackList);
        adapter = new RecentlyAddedAdapter(this, tracks);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInLeftAnimator());
        // The 76dp spacing is converted to pixels for the device density before the decoration is
        // built.
        recyclerView.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(76, this)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // As soon as a drag starts, every item open in adapter.mItemManger is
                        // closed; the idle and settling states leave the rows as they are.
                        adapter.mItemManger.closeAllItems();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        recyclerView.setAdapter(adapter);
        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(trackReceiver, new IntentFilter(ListenerTags.trackEditFromRecentlyAddTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(trackReceiver, new IntentFilter(ListenerTags.trackDeleteFromRecentlyAddTag));
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made on other screens show up when the user
        // returns here.
        reloadTracks();

        if (screenTracker == null) {
            screenTracker = new com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker(this);
        }
        screenTracker.trackScreen(this);
    }

    private void reloadTracks() {
        HDApplication.getInstance().getDatabaseHelper();
        TrackDao.queryRecent(new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> result) {
                // On error the current list is kept, and only the list-or-placeholder visibility
                // is reapplied on the UI thread, so earlier rows stay visible if there were any.
                if (error != null) {
                    RecentlyAddActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tracks.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else if (result != null) {
                    // The list is refilled in place so the adapter, which holds the same
                    // reference, sees the new rows; each result element is cast to HDTrackModel,
                    // and an element of another type would throw ClassCastException.
                    tracks.clear();
                    Iterator<Object> iterator = result.iterator();
                    while (iterator.hasNext()) {
                        tracks.add((HDTrackModel) iterator.next());
                    }

                    // An empty result shows emptyLayout and hides the list; one or more tracks
                    // does the reverse.
                    if (tracks.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // The whole list has been replaced, so the adapter rebinds every row instead
                    // of using item-level notifications.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Handles the two actions registered in onCreate by comparing the action string; any other
     * action is ignored.
     */
    private BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Track edited
            if (intent.getAction().compareTo(ListenerTags.trackEditFromRecentlyAddTag) == 0) {
                // A missing or null "TrackModel" parcelable skips the update entirely.
                HDTrackModel track = (HDTrackModel) intent.getExtras().getParcelable("TrackModel");
                if (track != null) {
                    ArrayList<HDTrackModel> hdTrackModels = new ArrayList<>();
                    hdTrackModels.add(track);
                    HDApplication.getInstance().getDatabaseHelper();
                    // The edited track is saved as a one-element list, and the screen reloads only
                    // if the update reports no error.
                    TrackDao.updateTracks(hdTrackModels, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {
                            if (error == null) {
                                reloadTracks();
                            }
                        }
                    });
                    Toast.makeText(RecentlyAddActivity.this, R.string.update_successfully, Toast.LENGTH_SHORT).show();
                }

                // Delete track
            } else if (intent.getAction().compareTo(ListenerTags.trackDeleteFromRecentlyAddTag) == 0) {
                // A missing "TrackID" extra gives -1, which the guard rejects; the guard also
                // needs the stored position to still lie inside tracks, so with 3 tracks position
                // 2 passes and 3 does not.
                long trackId = intent.getLongExtra("TrackID", -1L);
                if (trackId >= 0 && selectedPosition >= 0 && selectedPosition < tracks.size() && selectedTrack != null) {
                    ArrayList<HDTrackModel> hdTrackModels = new ArrayList<HDTrackModel>();
                    // The id from the broadcast is written onto the stored track before it is
                    // passed to deleteTracks.
                    selectedTrack.setId(trackId);
                    hdTrackModels.add(selectedTrack);
                    HDApplication.getInstance().getDatabaseHelper();
                    TrackDao.deleteTracks(hdTrackModels, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {
                            if (error == null) {
                                Toast.makeText(RecentlyAddActivity.this, R.string.delete_successfully, Toast.LENGTH_SHORT).show();
                                // The row is removed by object, then adapters are told about a
                                // range change from the old position and the removal; e.g.
                                // deleting position 1 of 4 leaves 3 tracks, notifies a range
                                // starting at 1 for 3 items, then removes position 1.
                                tracks.remove(selectedTrack);
                                adapter.notifyItemRangeChanged(selectedPosition, tracks.size());
                                adapter.notifyItemRemoved(selectedPosition);
                            }
                        }
                    });
                }
            }
        }
    };

    // Playlist entries already loaded per track
    private HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistCache = new HashMap<>();

    /**
     * Stores the track and position before switching, so that later callbacks and broadcasts act
     * on this row; codes other than 21, 22 and 23 only update that stored selection.
     */
    public final void performAction(int actionCode, HDTrackModel track, int position) {
        selectedTrack = track;
        selectedPosition = position;

        switch (actionCode) {
            case 21: // add to playlist
                final SongImportSheet sheet = new SongImportSheet();
                // The cache is checked using getTrackId, while on a miss the detail query is run
                // with getId.
                if (!playlistCache.containsKey(selectedTrack.getTrackId())) {
                    HDApplication.getInstance().getDatabaseHelper();
                    PlaylistDetailManager.queryDetailsForTrack(selectedTrack.getId(), new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {
                            if (error == null) {
                                ArrayList<HDPlaylistDetailItem> items = new ArrayList<>();
                                // The untyped result is cast through ArrayList<?>; each element is
                                // checked only when the loop assigns it to HDPlaylistDetailItem.
                                for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>) (ArrayList<?>) result) {
                                    items.add(item);
                                }

                                // The whole cache map, not just this track's entry, is handed to
                                // the sheet.
                                playlistCache.put(selectedTrack.getTrackId(), items);
                                sheet.playlistItems = playlistCache;

                                // Choosing a non-null playlist item drops this track's cached
                                // entry, so the next add-to-playlist action queries the database
                                // again.
                                sheet.listener = new ItemSelectListener() {
                                    @Override
                                    public void onItemSelected(int position, HDModel item) {
                                        if (item != null) {
                                            playlistCache.remove(selectedTrack.getTrackId());
                                        }
                                    }
                                };
                                // The sheet opens only when the query succeeds; on error nothing
                                // is shown.
                                ActionSheetLauncher.launch(getApplicationContext(), sheet, selectedTrack);
                            }
                        }
                    });
                } else {
                    // On a cache hit the sheet opens at once with no listener set, so a selection
                    // made there leaves the cached entry in place.
                    sheet.playlistItems = playlistCache;
                    ActionSheetLauncher.launch(getApplicationContext(), sheet, selectedTrack);
                }
                break;
            case 22: // edit
                // The edit screen gets the track under "EditHDTrackModel" and the edit tag as
                // "SenderName", the same action trackReceiver listens for.
                Intent trackEditIntent = new Intent(RecentlyAddActivity.this, com.milelia.musicplayer.streamplayer.screens.track.ui.TrackEditActivity.class);
                trackEditIntent.putExtra("EditHDTrackModel", selectedTrack);
                trackEditIntent.putExtra("SenderName", ListenerTags.trackEditFromRecentlyAddTag);
                startActivity(trackEditIntent);
                break;
            case 23: // delete
                // The sheet receives the track id and the delete tag; the delete branch of
                // trackReceiver reacts to that action and reads a "TrackID" extra.
                DeleteTrackSheet deleteSheet = new DeleteTrackSheet();
                Bundle bundle = new Bundle();
                bundle.putLong("DeleteTrackId", selectedTrack.getId());
                bundle.putString("SenderName", ListenerTags.trackDeleteFromRecentlyAddTag);
                deleteSheet.setArguments(bundle);
                ActionSheetLauncher.launch(getApplicationContext(), deleteSheet);
                break;
        }
    }
}
