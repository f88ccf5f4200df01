/*
 * Shows one playlist as a header row plus its tracks in a RecyclerView, with drag reordering
 * handled by ItemTouchHelper and ItemTouchCallback. openPlaylistAction and showTrackAction launch
 * edit, import and delete screens and sheets, handing several of them a ListenerTags value as
 * "SenderName". The single broadcastReceiver applies the result that comes back on each tag
 * through the database managers, then refreshes trackList and headerPlaylists, which are the lists
 * given to the adapter in onCreate. showTrackAction must run before a track delete arrives,
 * because the delete branch reads the selectedTrack and trackPosition it stored. A changed track
 * order is written by saveTrackOrder on pause and on resume, and onResume then re-reads the tracks
 * through reloadTracks.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseFacade;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.observers.ItemTouchCallback;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.DeleteTrackSheet;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.SongImportSheet;
import com.milelia.musicplayer.streamplayer.screens.playlist.adapter.PlaylistDetailAdapter;
import com.milelia.musicplayer.streamplayer.screens.track.ui.TrackEditActivity;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class PlaylistDetailActivity extends BaseActivity {

    /**
     * When this differs from savedOrderVersion, saveTrackOrder rewrites track indexes on resume.
     */
    public int orderVersion = 0;
    /**
     * The playlist whose tracks are shown. It is restored from saved state or the intent, and it
     * is replaced by setPlaylist after a title edit.
     */
    public HDPlaylistModel playlistModel = null;
    public RelativeLayout playlistLayout;

    /**
     * Set together with orderVersion only after a successful index write, so the two stay unequal
     * after a failed write, and the next pause or resume tries again.
     */
    private int savedOrderVersion = 0;
    private RecyclerView recyclerView;

    /**
     * Adapter position of the track last passed to showTrackAction; the delete branch uses it for
     * the removal notifications.
     */
    private int trackPosition;
    private HDTrackModel selectedTrack;
    private PlaylistDetailAdapter adapter = null;
    private ItemTouchHelper touchHelper;

    private ArrayList<HDPlaylistModel> headerPlaylists = new ArrayList<>();
    private ArrayList<HDTrackModel> trackList = new ArrayList<>();
    /**
     * Maps a track's getTrackId() to the playlist detail items queried for that track, so the song
     * import sheet can open again without a new query.
     */
    private HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistDetailItemsCache = new HashMap<String, ArrayList<HDPlaylistDetailItem>>();


    private ScreenTracker screenTracker;

    /**
     * One receiver handles all seven actions registered in onCreate. Each branch compares the
     * intent action with a tag by string equality, and most branches refresh the screen only when
     * their callback reports no error.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(ListenerTags.trackEditFromPlaylistDetailTag) == 0) {
                // The edited track arrives as a parcel and is written back as a one-item list, and
                // the list is then re-read so the edit shows.
                HDTrackModel trackModel = intent.getExtras().getParcelable("TrackModel");
                if (trackModel != null) {
                    ArrayList<HDTrackModel> trackList = new ArrayList<>();
                    trackList.add(trackModel);
                    HDApplication.getInstance().getDatabaseHelper();
                    TrackDao.updateTracks(trackList, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> resultList) {
                            if (error == null) {
                                Toast.makeText(PlaylistDetailActivity.this, R.string.update_successfully, Toast.LENGTH_SHORT).show();
                                reloadTracks();
                            }
                        }
                    });
                }
            } else if (intent.getAction().compareTo(ListenerTags.trackDeleteFromPlaylistDetailTag) == 0) {
                // The id falls back to -1 when the extra is absent. It overwrites the id of the
                // track stored by showTrackAction, and that track is then removed from this
                // playlist only.
                long deleteTrackId = intent.getLongExtra("TrackID", -1);
                if (selectedTrack != null) {
                    ArrayList<HDTrackModel> trackList = new ArrayList<>();
                    selectedTrack.setId(deleteTrackId);
                    trackList.add(selectedTrack);
                    HDApplication.getInstance().getDatabaseHelper();
                    PlaylistDetailManager.deleteTracksFromPlaylist(trackList, playlistModel.getId(), new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> resultList) {
                            if (error == null) {
                                Toast.makeText(PlaylistDetailActivity.this, R.string.delete_successfully, Toast.LENGTH_SHORT).show();
                                PlaylistDetailActivity.this.trackList.remove(selectedTrack);
                                // Rows from trackPosition onward are rebound before the removal
                                // animates. For example, with trackPosition 2 and 5 tracks left,
                                // rows 2 through 6 are marked changed.
                                adapter.notifyItemRangeChanged(trackPosition, PlaylistDetailActivity.this.trackList.size());
                                adapter.notifyItemRemoved(trackPosition);
                            }
                        }
                    });
                }
            } else if (intent.getAction().compareTo(ListenerTags.playlistImportFromPlaylistDetailTag) == 0) {
                // The tracks checked in the import screen are inserted into this one playlist
                // only.
                ArrayList<HDTrackModel> importTrackList = intent.getExtras().getParcelableArrayList("CheckedTrackList");
                ArrayList<HDPlaylistModel> importPlaylists = new ArrayList<>();
                importPlaylists.add(playlistModel);
                HDApplication.getInstance().getDatabaseHelper();
                PlaylistDetailManager.insertTracksIntoPlaylists(importTrackList, importPlaylists, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> resultList) {
                        if (error == null) {
                            Toast.makeText(PlaylistDetailActivity.this, R.string.imported, Toast.LENGTH_SHORT).show();
                            // The insert ends after onResume's reload, so the list is read again
                            // here to show the imported songs.
                            reloadTracks();
                        }
                    }
                });
            } else if (intent.getAction().compareTo(ListenerTags.playlistEditFromPlaylistDetailTag) == 0) {
                // A title edit from this screen and one from the left menu are handled the same
                // way: store the new title, then make the parcelled model the current playlist and
                // header.
                final HDPlaylistModel playlist = intent.getExtras().getParcelable("PlaylistModel");
                final ArrayList<HDPlaylistModel> playlistList = new ArrayList<>();
                playlistList.add(playlist);

                HDApplication.getInstance().getDatabaseHelper();
                PlaylistManager.updatePlaylistTitles(playlistList, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> resultList) {
                        if (error == null) {
                            Toast.makeText(PlaylistDetailActivity.this, R.string.update_successfully, Toast.LENGTH_SHORT).show();
                            setPlaylist(playlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (intent.getAction().compareTo(ListenerTags.playlistEditFromLeftMenuTag) == 0) {
                final HDPlaylistModel playlist = intent.getExtras().getParcelable("PlaylistModel");
                final ArrayList<HDPlaylistModel> playlistList = new ArrayList<>();
                playlistList.add(playlist);

                HDApplication.getInstance().getDatabaseHelper();
                PlaylistManager.updatePlaylistTitles(playlistList, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> resultList) {
                        if (error == null) {
                            Toast.makeText(PlaylistDetailActivity.this, R.string.update_successfully, Toast.LENGTH_SHORT).show();
                            setPlaylist(playlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (intent.getAction().compareTo(ListenerTags.playlistDeleteFromPlaylistDetailTag) == 0) {
                // The id falls back to -1 when absent; after a successful delete the screen
                // closes, since its playlist no longer exists.
                long deleteListId = intent.getLongExtra("PlaylistID", -1);
                HDApplication.getInstance().getDatabaseHelper();
                PlaylistManager.deletePlaylist(deleteListId, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> resultList) {
                        if (error == null) {
                            finish();
                            Toast.makeText(PlaylistDetailActivity.this, R.string.delete_successfully, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (intent.getAction().compareTo(ListenerTags.playlistReorderFromPlaylistDetailTag) == 0) {
                // Nothing is written here; the track list is only queried again.
                reloadTracks();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four values stored here are the same ones onCreate reads back under the same keys.
        if (outState != null) {
            outState.putParcelable("PlaylistModel", this.playlistModel);
            outState.putParcelable("TrackModel", this.selectedTrack);
            outState.putParcelableArrayList("PlaylistDetailHeader", this.headerPlaylists);
            outState.putParcelableArrayList("PlaylistDetailList", this.trackList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_detail_fragment);

        if (savedInstanceState != null) {
            this.playlistModel = savedInstanceState.getParcelable("PlaylistModel");
            this.selectedTrack = savedInstanceState.getParcelable("TrackModel");
            this.trackList = savedInstanceState.getParcelableArrayList("PlaylistDetailList");
            this.headerPlaylists = savedInstanceState.getParcelableArrayList("PlaylistDetailHeader");
        }

        // The intent extras are read after the saved state. So whenever the launching intent
        // carries extras, playlistModel comes from its "PLAYLISTS" entry and not from the saved
        // state.
        Bundle arguments = this.getIntent().getExtras();
        if (arguments != null) {
            this.playlistModel = arguments.getParcelable("PLAYLISTS");
        }

        this.playlistLayout = (RelativeLayout) findViewById(R.id.rlPlaylistDetail);
        this.recyclerView = (RecyclerView) findViewById(R.id.rvPlaylistDetail);

        // The adapter is built from the same header and track lists that later code clears and
        // refills in place before notifying it.
        this.adapter = new PlaylistDetailAdapter(PlaylistDetailActivity.this, this.headerPlaylists, this.trackList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setItemAnimator(new SlideInLeftAnimator());
        // The item spacing is 76 dp, converted to pixels for this context.
        this.recyclerView.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(76, PlaylistDetailActivity.this)));

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag while the adapter reports a swipe closes the row that is open.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && adapter.isSwiped) {
                    adapter.mItemManger.closeAllItems();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        this.recyclerView.setAdapter(this.adapter);
        // Drag gestures on rows go through ItemTouchCallback, which wraps this adapter.
        this.touchHelper = new ItemTouchHelper(new ItemTouchCallback(this.adapter));
        this.touchHelper.attachToRecyclerView(this.recyclerView);

        // The same receiver is registered once per action, and the single unregisterReceiver call
        // in onDestroy removes every one of these registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.trackDeleteFromPlaylistDetailTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.trackEditFromPlaylistDetailTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.playlistImportFromPlaylistDetailTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.playlistEditFromPlaylistDetailTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.playlistDeleteFromPlaylistDetailTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.playlistReorderFromPlaylistDetailTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter(ListenerTags.playlistEditFromLeftMenuTag));
        HDApplication.getInstance().getInHouseManager();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending order write is issued before the track query, so an unsaved drag order is
        // sent to the database ahead of the reload.
        this.saveTrackOrder();
        this.reloadTracks();
        if (this.screenTracker == null) {
            this.screenTracker = new ScreenTracker(this);
        }
        screenTracker.trackScreen(this);
    }

    @Override
    public void onPause() {
        // A drag order is stored when the screen is left too, not only on the next resume.
        this.saveTrackOrder();
        super.onPause();
    }

    /**
     * In the code shown, orderVersion is assigned only inside this method's success callback, so a
     * write happens only after something else changes orderVersion. The whole of trackList is sent
     * in its current order for this playlist's id.
     */
    public final void saveTrackOrder() {
        // Unequal versions mean the stored track indexes must be rewritten.
        if (orderVersion != savedOrderVersion) {
            HDApplication.getInstance().getDatabaseHelper();
            // The list order is stored as the playlist's order; the versions then match again.
            PlaylistDetailManager.updateTracksIndexInPlaylist(this.trackList, this.playlistModel.getId(), new ResultCallback() {
                @Override
                public void onResult(Error error, ArrayList<Object> resultList) {
                    if (error == null) {
                        HDApplication.getInstance().getDatabaseHelper();
                        // Both versions take the current playlist detail count. For example, if
                        // orderVersion was 7 and the count is 12, both become 12, and later calls
                        // do nothing until orderVersion changes again.
                        savedOrderVersion = orderVersion = DatabaseFacade.getPlaylistDetailCount();
                    }
                }
            });
        }
    }

    /**
     * headerPlaylists is cleared and refilled rather than replaced, so it always holds exactly the
     * one current playlist.
     */
    public final void setPlaylist(HDPlaylistModel playlist) {
        this.playlistModel = playlist;
        this.headerPlaylists.clear();
        this.headerPlaylists.add(playlist);
    }

    /**
     * Does nothing while playlistModel is null. The header row is refreshed at once. trackList is
     * replaced by the query result only when there is no error, so on failure the old rows stay.
     */
    public final void reloadTracks() {
        if (playlistModel != null) {
            this.setPlaylist(playlistModel);
            adapter.notifyDataSetChanged();
            HDApplication.getInstance().getDatabaseHelper();
            long playlistId = this.playlistModel.getId();
            HDApplication.getInstance().getDatabaseHelper();
            // The argument 4 is passed to the sorted query as it is; the results are cast one by
            // one to HDTrackModel.
            PlaylistDetailManager.queryPlaylistDetailsSorted(playlistId, 4, new ResultCallback() {
                @Override
                public void onResult(Error error, ArrayList<Object> resultList) {
                    if (error == null) {
                        trackList.clear();
                        for (Iterator<Object> i = resultList.iterator(); i.hasNext(); ) {
                            trackList.add((HDTrackModel) i.next());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Code 21 opens the playlist edit screen with the model and a "CallFrom" marker. Code 23 opens
     * the import screen with the playlist id and the import tag, so its result comes back through
     * the receiver's import branch. Any other code does nothing.
     */
    public final void openPlaylistAction(int openCode, HDPlaylistModel playlistModel) {
        switch (openCode) {
            case 21 :
                Intent editPlaylistIntent = new Intent(this, PlaylistEditActivity.class);
                editPlaylistIntent.putExtra("EditHDPlaylistModel", playlistModel);
                editPlaylistIntent.putExtra("CallFrom", "PlaylistDetail");
                this.startActivity(editPlaylistIntent);
                break;
            case 23 :
                Intent importPlaylistIntent = new Intent(this, PlaylistImportActivity.class);
                importPlaylistIntent.putExtra("ImportPlaylistId", playlistModel.getId());
                importPlaylistIntent.putExtra("SenderName", ListenerTags.playlistImportFromPlaylistDetailTag);
                this.startActivity(importPlaylistIntent);
                break;
        }
    }

    /**
     * The track and its position are stored before the switch for every code, because later
     * broadcasts and callbacks read these fields and not the arguments. Code 202 opens track
     * editing, 201 opens the song import sheet, 203 opens the delete sheet, and other codes only
     * store the selection.
     */
    public final void showTrackAction(int actionCode, HDTrackModel trackModel, int cardPosition) {
        this.selectedTrack = trackModel;
        this.trackPosition = cardPosition;
        switch (actionCode) {
            case 202:
                Intent trackEditIntent = new Intent(this, TrackEditActivity.class);
                trackEditIntent.putExtra("EditHDTrackModel", selectedTrack);
                trackEditIntent.putExtra("SenderName", ListenerTags.trackEditFromPlaylistDetailTag);
                this.startActivity(trackEditIntent);
                break;

            case 201:
                final SongImportSheet songImportSheet = new SongImportSheet();
                // Set on both paths, so an add made from a cached sheet also drops the entry.
                songImportSheet.listener = new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int code, HDModel selectedModel) {
                        if (selectedModel != null) {
                            PlaylistDetailActivity.this.playlistDetailItemsCache.remove(PlaylistDetailActivity.this.selectedTrack.getTrackId());
                        }
                    }
                };
                // On a cache hit the sheet opens at once. On a miss, the details are first queried
                // by the track's getId() and then stored under its getTrackId().
                if (this.playlistDetailItemsCache.containsKey(this.selectedTrack.getTrackId())) {
                    songImportSheet.playlistItems = this.playlistDetailItemsCache;
                    ActionSheetActivity.ActionSheetLauncher.launch(this.getApplicationContext(), songImportSheet, this.selectedTrack);
                } else {
                    HDApplication.getInstance().getDatabaseHelper();
                    PlaylistDetailManager.queryDetailsForTrack(this.selectedTrack.getId(), new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> resultList) {
                            if (error == null) {
                                ArrayList<HDPlaylistDetailItem> detailItems = new ArrayList<>();
                                // The query result is typed as a list of Object, so it is cast
                                // through a raw ArrayList and its items are copied into a new list
                                // of detail items.
                                for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>)(ArrayList)resultList) {
                                    detailItems.add(item);
                                }
                                PlaylistDetailActivity.this.playlistDetailItemsCache.put(PlaylistDetailActivity.this.selectedTrack.getTrackId(), detailItems);
                                // The sheet gets the whole cache map, not just this track's entry.
                                songImportSheet.playlistItems = PlaylistDetailActivity.this.playlistDetailItemsCache;
                                ActionSheetActivity.ActionSheetLauncher.launch(PlaylistDetailActivity.this.getApplicationContext(), songImportSheet, PlaylistDetailActivity.this.selectedTrack);
                            }
                        }
                    });
                }
                break;

            case 203:
                DeleteTrackSheet deleteSheet = new DeleteTrackSheet();
                Bundle arguments = new Bundle();
                // The delete sheet is given the track id and the track delete tag; the receiver
                // handles that tag using selectedTrack and trackPosition as stored above.
                arguments.putLong("DeleteTrackId", selectedTrack.getId());
                arguments.putString("SenderName", ListenerTags.trackDeleteFromPlaylistDetailTag);
                deleteSheet.setArguments(arguments);

                ActionSheetActivity.ActionSheetLauncher.launch(this.getApplicationContext(), deleteSheet);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HDApplication.getInstance().getInHouseManager();
    }

}
