/*
 * Displays one online playlist's tracks page by page, lets the user save them all as a new local
 * playlist or add them to the library, and keeps each row's saved flag in step with the local
 * database. Pages come from CachingHttpClient through the wrapper adapter's load-more listener and
 * are appended to the shared tracks list. After each page the static playlistTracksCallback asks
 * the database which tracks already belong to playlists. The import paths insert the unsaved
 * tracks first, then link every track to the target playlists. Each path rebuilds
 * trackPlaylistIndex from the results and refreshes the adapter.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.cache.CachingHttpClient;
import com.milelia.musicplayer.streamplayer.cache.PlaylistParser;
import com.milelia.musicplayer.streamplayer.cache.PlaylistRequest;
import com.milelia.musicplayer.streamplayer.exception.RequestException;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.newplayer.event.PlayerEvents;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.PlaylistImportSheet;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.TrackAdapter;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;
import com.milelia.musicplayer.streamplayer.utilities.adapter.RecyclerWrapperAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Shows tracks in a playlist
 */
public class OnlinePlaylistDetailActivity extends BaseActivity implements ItemSelectListener {

    /**
     * Static so the static callback below can reach the live screen without holding it strongly.
     * Each onCreate overwrites it, so it points at the most recently created instance.
     */
    private static WeakReference<OnlinePlaylistDetailActivity> activityRef;
    private RelativeLayout rootLayout;
    private String playlistName;
    private ScreenTracker screenTracker;

    /**
     * Static and stateless, so a pending database query keeps no activity alive. It resolves the
     * screen through activityRef and does nothing on an error, a collected activity or null
     * results.
     */
    static ResultCallback playlistTracksCallback = new ResultCallback() {

        @Override
        public void onResult(Error err, ArrayList<Object> results) {
            // Errors are dropped silently, so saved flags keep their previous values.
            if (err == null) {
                OnlinePlaylistDetailActivity activity = activityRef.get();
                if (activity == null || results == null) {
                    return;
                }
                // The first result element is expected to be a map from a track's getTrackId to
                // its playlist detail rows, and it replaces the whole index.
                activity.trackPlaylistIndex = (HashMap<String, ArrayList<HDPlaylistDetailItem>>) results.get(0);
                for (int i = 0; i < activity.tracks.size(); i++) {
                    // A track absent from the map is not in any playlist and is marked unsaved.
                    // This also clears flags that an earlier check had set.
                    ArrayList<HDPlaylistDetailItem> playlistDetailItems = activity.trackPlaylistIndex.get(activity.tracks.get(i).getTrackId());
                    if (playlistDetailItems == null) {
                        activity.tracks.get(i).saved = false;
                    } else {
                        activity.tracks.get(i).saved = true;
                        // The local id comes from the first detail row. Every row for one track is
                        // assumed to share that track id.
                        activity.tracks.get(i).setId(playlistDetailItems.get(0).trackId);
                    }
                }
                activity.searchAdapter.notifyDataSetChanged();
                // The adapter reads this same map instance later, so updates to trackPlaylistIndex
                // are visible to it without reassignment.
                activity.searchAdapter.trackMap = activity.trackPlaylistIndex;
            }
        }
    };

    /**
     * Wraps searchAdapter to add the loading row and the load-more hook that drives paging.
     */
    RecyclerWrapperAdapter wrapperAdapter;

    /**
     * Does the paged network loads. Its isBusy state stops a second page request from overlapping
     * one in flight.
     */
    CachingHttpClient playlistLoader;
    /**
     * Last page received: null until the first page loads, which is how the loader tells a first
     * load from a follow-up. Its nextPageUrl being null means no pages remain.
     */
    PlaylistParser.PlaylistPage searchResult;
    /**
     * Null if the intent carried no extras; otherwise the extra's value or the empty string.
     */
    String playlistId;
    RecyclerView playlistRecyclerView;
    LinearLayout noResultLayout;
    TextView noResultText;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    private MenuItem importAllMenuItem = null;

    /**
     * Maps getTrackId to the playlist detail rows holding that track. It is filled by the database
     * check and by each import path, and shared with searchAdapter.
     */
    HashMap<String, ArrayList<HDPlaylistDetailItem>> trackPlaylistIndex = new HashMap<>();

    /**
     * Enables "import all" only while the adapter has rows. Only onChanged is overridden, and this
     * screen refreshes the adapter through notifyDataSetChanged, which reaches onChanged.
     */
    RecyclerView.AdapterDataObserver adapterObserver  =   new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (searchAdapter.getItemCount() > 0) {
                if (importAllMenuItem != null)
                    importAllMenuItem.setEnabled(true);
            } else {
                if (importAllMenuItem != null)
                    importAllMenuItem.setEnabled(false);
            }
            super.onChanged();
        }
    };

    TrackAdapter searchAdapter = null;
    /**
     * One list shared by reference with TrackAdapter. Pages are appended here and the adapter is
     * then notified, so the adapter must not be given a copy.
     */
    ArrayList<HDTrackModel> tracks = new ArrayList<>();

    /**
     * Creates the tracker once per instance and reports the screen on every resume, including
     * returns from the action sheet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (screenTracker == null) {
            screenTracker = new ScreenTracker(this);
        }
        screenTracker.trackScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_playlist_detail);

        // Show an interstitial on about half of the openings
        Random random = new Random();
        // nextInt(2) yields only 0 or 1.
        int randomNum = random.nextInt(2);

        if (randomNum == 1 ) {
            InterstitialAdManager.showInterstitial(this);
        }

        // Must be set before any page load can finish, because playlistTracksCallback dereferences
        // it.
        activityRef = new WeakReference<>(this);

        // With no extras, playlistId and playlistName stay null. The title is then null and later
        // requests carry a null id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            playlistId = extras.getString("KIND_PLAYLIST_ID", "");
            playlistName = extras.getString("KIND_PLAYLIST_NAME", "");

            // An empty name falls back to the localized default title. A non-empty name is kept as
            // given.
            playlistName = playlistName.isEmpty() ? getString(R.string.playlist_title) : playlistName;

        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(playlistName);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerEvents.playbackStateChangedEvent);

        rootLayout = (RelativeLayout)findViewById(R.id.rlRootLayout);

        playlistRecyclerView = (RecyclerView)findViewById(R.id.rvPlaylistDetail);
        noResultLayout = (LinearLayout)findViewById(R.id.llNoResult);
        noResultText = (TextView)findViewById(R.id.txtTitleNoResult);
        // Application context is used so the long-lived loader and adapter do not hold the
        // activity.
        playlistLoader = new CachingHttpClient(this.getApplicationContext());
        searchAdapter = new TrackAdapter(this.getApplicationContext(), tracks, playlistName);
        // Registered here and removed in onDestroy. Registering before the first load means the
        // first notify already toggles the menu item.
        searchAdapter.registerAdapterDataObserver(adapterObserver);
        wrapperAdapter = new RecyclerWrapperAdapter(searchAdapter);

        // Runs when the wrapper asks for more rows. The first call, with searchResult still null,
        // fetches the first page; later calls follow nextPageUrl.
        wrapperAdapter.loadMoreListener = new RecyclerWrapperAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips the call while a request is running or after the last page, for example a
                // page whose nextPageUrl is null. This also keeps repeated scroll events from
                // sending duplicate requests.
                if (playlistLoader.isBusy() ||(searchResult != null && searchResult.nextPageUrl == null)) {
                    return;
                }
                noResultLayout.setVisibility(View.GONE);
                playlistRecyclerView.setVisibility(View.VISIBLE);
                wrapperAdapter.setLoading(true);
                // A null next-page URL in PlaylistRequest means the first page. The same
                // PlaylistParser type turns each response into a PlaylistPage.
                playlistLoader.loadWithCache(new PlaylistRequest(playlistId, searchResult != null ? searchResult.nextPageUrl : null), new PlaylistParser(OnlinePlaylistDetailActivity.this.getApplicationContext()), 1000.0f, new CachingHttpClient.LoadCallback() {
                    @Override
                    public void onLoaded(CachingHttpClient httpClient, Exception error, Object result) {
                        PlaylistParser.PlaylistPage page = (PlaylistParser.PlaylistPage) result;
                        // A canceled request returns before setLoading(false), so no state or view
                        // is touched for it.
                        if (error != null && "Canceled".equalsIgnoreCase(error.getLocalizedMessage())) {
                            return;
                        }

                        // Any other outcome, success or failure, ends the loading row.
                        wrapperAdapter.setLoading(false);
                        if (error == null) {
                            // Clears the list only on the first page, so stale rows from a
                            // previous attempt don't stay in front of fresh results.
                            if (searchResult == null) {
                                tracks.clear();
                            }
                            // Keeps the title from the first page. A follow-up page may lack it,
                            // and onItemSelected reads searchResult.title as a fallback name.
                            if (searchResult != null) {
                                page.title = searchResult.title;
                            }
                            searchResult = page;
                            // Pages are appended in arrival order. With pages of 20 and 15 tracks,
                            // the list holds 35 rows, first page first.
                            for (HDTrackModel track : page.tracks) {
                                tracks.add(track);
                            }

                            // Only an empty first page can reach zero here, because later pages
                            // only add rows.
                            if (tracks.size() == 0) {
                                noResultText.setText(getResources().getString(R.string.no_result_found));
                                noResultLayout.setVisibility(View.VISIBLE);
                                playlistRecyclerView.setVisibility(View.GONE);
                            } else {
                                searchAdapter.notifyDataSetChanged();
                                // Re-checks the whole accumulated list, not just the new page, and
                                // passes the static callback so saved flags cover every row.
                                HDApplication.getInstance().getDatabaseHelper().playlistDetailManager.checkTracksInPlaylists(tracks, playlistTracksCallback);
                            }
                        }
                        else if (error instanceof RequestException && searchResult == null) {
                            // A RequestException on the first page is shown as a connectivity
                            // problem.
                            noResultText.setText(getResources().getString(R.string.no_internet_network));
                            noResultLayout.setVisibility(View.VISIBLE);
                            playlistRecyclerView.setVisibility(View.GONE);
                        }
                        else if (searchResult == null) {
                            // Any other failure on the first page shows "no result". A failure
                            // after some pages leaves the list as it is and a later scroll can
                            // retry.
                            noResultText.setText(getResources().getString(R.string.no_result_found));
                            noResultLayout.setVisibility(View.VISIBLE);
                            playlistRecyclerView.setVisibility(View.GONE);
                        }

                    }
                });
            }
        };
        // Layout and adapter are attached last, after the load-more listener exists, so the
        // wrapper has a listener when it first binds.
        playlistRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        playlistRecyclerView.setAdapter(wrapperAdapter);

        // 28 dp is converted to pixels for the current screen density before being used as
        // spacing.
        playlistRecyclerView.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(28, this.getApplicationContext())));

        HDApplication.getInstance().getInHouseManager();
    }

    /**
     * The import-all item starts disabled and the adapter observer enables it on the next data
     * change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_online_import_all_menu, menu);
        importAllMenuItem = menu.findItem(R.id.btnImportAll);
        importAllMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    //Import all cell click time
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted import-all taps.
     */
    private long clickIntervalMs = 300;


    /**
     * A tap on import-all opens the import action sheet. The chosen row comes back through
     * onItemSelected because the sheet's listener is this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.btnImportAll) {
            // Taps at 1000 ms then 1200 ms: the second is 200 ms after the first, under 300, so it
            // is ignored. A tap at 1350 ms passes. The first tap always passes because
            // lastClickTime starts at 0.
            if (System.currentTimeMillis() - lastClickTime < clickIntervalMs) {
                return false;
            }
            lastClickTime = System.currentTimeMillis();

            // The sheet gets the playlist name as an argument so it can show it.
            PlaylistImportSheet actionSheet = new PlaylistImportSheet();
            actionSheet.listener = this;

            Bundle args = new Bundle();
            args.putString("playlistName", playlistName);
            actionSheet.setArguments(args);

            Context context = getApplicationContext();

            // Launched with the application context, so the activity does not wait on a result.
            // The answer arrives through the listener.
            ActionSheetActivity.ActionSheetLauncher.launch(context, actionSheet);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds every track in the list to the library playlist. Rows not yet in the database are
     * inserted first, then all rows are linked, and callback gets the playlist list on success or
     * the first error.
     */
    private void importTracks(final ResultCallback callback) {
        final ArrayList<HDTrackModel> importTracks = new ArrayList<>();
        final ArrayList<HDTrackModel> insertedTracks = new ArrayList<>();


        // Splits rows by saved flag. With 5 tracks of which 2 are saved, insertedTracks starts
        // with 2 and importTracks holds 3.
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).saved) {
                insertedTracks.add(tracks.get(i));
            } else {
                importTracks.add(tracks.get(i));
            }
        }


        // The single target is a library playlist model named by the localized my_library string.
        // It travels to the callback in objects.
        final ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
        String libraryName = getString(R.string.my_library);
        HDApplication.getInstance().getDatabaseHelper();
        playlists.add(new HDPlaylistModel(1L, 0L, "", libraryName, 2L));
        final ArrayList<Object> objects = new ArrayList<>();
        objects.add(playlists);

        // Path for a list with unsaved rows: insert them, append the stored models after the saved
        // ones, then link all rows. In the example, insertedTracks grows from 2 to 5.
        if (importTracks.size() > 0) {
            HDApplication.getInstance().getDatabaseHelper();
            TrackDao.insertTracks(importTracks, new ResultCallback() {
                @Override
                public void onResult(Error err, ArrayList<Object> results) {
                    if (err != null) {
                        callback.onResult(err, null);
                    } else {
                        // Results are appended in the order the DAO returns them, which sets the
                        // positions items[j] must line up with below.
                        for (Object it : results) {
                            insertedTracks.add((HDTrackModel) it);
                        }
                        HDApplication.getInstance().getDatabaseHelper();
                        // Links every row, previously saved and newly inserted, to the library
                        // playlist.
                        PlaylistDetailManager.insertTracksIntoPlaylists(insertedTracks, playlists, new ResultCallback() {
                            @Override
                            public void onResult(Error err, ArrayList<Object> results) {
                                if (err != null) {
                                    callback.onResult(err, null);
                                } else {
                                    ArrayList<HDPlaylistDetailItem> items = new ArrayList<>();
                                    // The raw cast relies on the manager returning detail items in
                                    // this callback.
                                    for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>) (ArrayList) results) {
                                        items.add(item);
                                    }
                                    // Requires at least as many detail items as insertedTracks, in
                                    // the same order; a shorter result throws
                                    // IndexOutOfBoundsException. Each pass gathers every detail
                                    // row for one track.
                                    for (int j = 0; j < insertedTracks.size(); j++) {
                                        ArrayList<HDPlaylistDetailItem> mapData = new ArrayList<>();
                                        for (HDPlaylistDetailItem item : items) {
                                            // Matching by trackId collects every row for that
                                            // track. Linking to one playlist normally yields one
                                            // row per track.
                                            if (item.trackId == items.get(j).trackId) {
                                                mapData.add(item);
                                            }
                                        }
                                        // Keyed by getTrackId, the same key the database check
                                        // uses, so both paths fill the index consistently.
                                        trackPlaylistIndex.put(insertedTracks.get(j).getTrackId(), mapData);
                                        // items[j] and insertedTracks[j] are one track (saved ones first, then new ones): not tracks[j]
                                        insertedTracks.get(j).saved = true;
                                        insertedTracks.get(j).setId(items.get(j).trackId);
                                    }
                                    searchAdapter.notifyDataSetChanged();
                                    // objects holds the target playlists, the same value the
                                    // all-saved path passes on success.
                                    callback.onResult(null, objects);
                                }
                            }
                        });
                    }
                }
            });
        }
        // Path where every row was already saved, or the list is empty: linking starts at once.
        // With no tracks, 0 equals 0 and an empty list is linked.
        if (insertedTracks.size() == tracks.size()) {
            HDApplication.getInstance().getDatabaseHelper();
            PlaylistDetailManager.insertTracksIntoPlaylists(insertedTracks, playlists, new ResultCallback() {
                @Override
                public void onResult(Error err, ArrayList<Object> results) {
                    if (err != null) {
                        callback.onResult(err, null);
                    } else {
                        ArrayList<HDPlaylistDetailItem> items = new ArrayList<>();
                        for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>) (ArrayList) results) {
                            items.add(item);
                        }
                        for (int j = 0; j < insertedTracks.size(); j++) {
                            ArrayList<HDPlaylistDetailItem> mapData = new ArrayList<>();
                            for (HDPlaylistDetailItem item : items) {
                                if (item.trackId == items.get(j).trackId) {
                                    mapData.add(item);
                                }
                            }
                            trackPlaylistIndex.put(insertedTracks.get(j).getTrackId(), mapData);
                            // items[j] and insertedTracks[j] are one track (saved ones first, then new ones): not tracks[j]
                            insertedTracks.get(j).saved = true;
                            insertedTracks.get(j).setId(items.get(j).trackId);
                        }
                        searchAdapter.notifyDataSetChanged();
                        callback.onResult(null, objects);
                    }
                }
            });
        }
    }

    /**
     * Handles the action sheet's choice. Row 0 saves the tracks as a new local playlist, row 1
     * adds them to the library, and any other row does nothing.
     */
    @Override
    public void onItemSelected(int row, HDModel data) {
        // The name falls back to the loaded page's title, then to a fixed "Playlist". This
        // fallback only matters when playlistName is null or empty, which onCreate allows only
        // when the intent carried no extras.
        if (row == 0) { //save as playlist
            String playlistName = this.playlistName;
            if ((playlistName == null || playlistName.equals("")) && this.searchResult.title != null) {
                playlistName = this.searchResult.title;
            } else if (playlistName == null || playlistName.equals("")) {
                playlistName = "Playlist";
            }

            final String finalPlaylistName = playlistName;
            final ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(Error err, ArrayList<Object> playlists) {
                    if (err != null) {
                        Toast.makeText(getApplicationContext(), R.string.import_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.import_success, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            final ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
            HDApplication.getInstance().getDatabaseHelper();
            // The new playlist is built from the online playlist id and the chosen name, then
            // stored before any track is linked.
            playlists.add(new HDPlaylistModel(playlistId, finalPlaylistName));
            HDApplication.getInstance().getDatabaseHelper();
            // The stored models from insertPlaylists, not the local draft, become the link
            // targets, so the links use the ids the database returned.
            PlaylistManager.insertPlaylists(playlists, new ResultCallback() {
                @Override
                public void onResult(Error err, final ArrayList<Object> objects) {
                    if (err != null) {
                        callback.onResult(err, null);
                    } else {
                        final ArrayList<HDPlaylistModel> realPlaylists = new ArrayList<>();
                        for (HDPlaylistModel playlist : (ArrayList<HDPlaylistModel>) (ArrayList) objects) {
                            realPlaylists.add(playlist);
                        }
                        final ArrayList<HDTrackModel> importTracks = new ArrayList<>();
                        final ArrayList<HDTrackModel> insertedTracks = new ArrayList<>();

                        // Same split as in importTracks: saved rows first, then the newly inserted
                        // ones once the DAO returns them.
                        for (int i = 0; i < tracks.size(); i++) {
                            if (tracks.get(i).saved) {
                                insertedTracks.add(tracks.get(i));
                            } else {
                                importTracks.add(tracks.get(i));
                            }
                        }
                        // Inserts the unsaved rows, then links all rows to the new playlist. The
                        // nested callbacks fix the order: playlist, then tracks, then links.
                        if (importTracks.size() > 0) {
                            HDApplication.getInstance().getDatabaseHelper();
                            TrackDao.insertTracks(importTracks, new ResultCallback() {
                                @Override
                                public void onResult(Error err, ArrayList<Object> results) {
                                    if (err != null) {
                                        callback.onResult(err, null);
                                    } else {
                                        for (Object it : results) {
                                            insertedTracks.add((HDTrackModel) it);
                                        }
                                        HDApplication.getInstance().getDatabaseHelper();
                                        // Links every row to the stored playlists. The index
                                        // rebuild below assumes results come back in
                                        // insertedTracks order.
                                        PlaylistDetailManager.insertTracksIntoPlaylists(insertedTracks, realPlaylists, new ResultCallback() {
                                            @Override
                                            public void onResult(Error err, ArrayList<Object> results) {
                                                if (err != null) {
                                                    callback.onResult(err, null);
                                                } else {
                                                    ArrayList<HDPlaylistDetailItem> items = new ArrayList<>();
                                                    for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>) (ArrayList) results) {
                                                        items.add(item);
                                                    }
                                                    for (int j = 0; j < insertedTracks.size(); j++) {
                                                        ArrayList<HDPlaylistDetailItem> mapData = new ArrayList<>();
                                                        for (HDPlaylistDetailItem item : items) {
                                                            if (item.trackId == items.get(j).trackId) {
                                                                mapData.add(item);
                                                            }
                                                        }
                                                        trackPlaylistIndex.put(insertedTracks.get(j).getTrackId(), mapData);
                                                        // items[j] and insertedTracks[j] are one track (saved ones first, then new ones): not tracks[j]
                                                        insertedTracks.get(j).saved = true;
                                                        insertedTracks.get(j).setId(items.get(j).trackId);
                                                    }
                                                    searchAdapter.notifyDataSetChanged();
                                                    // On success the callback gets the inserted
                                                    // playlists from the first step, which the toast
                                                    // callback ignores beyond the error check.
                                                    callback.onResult(null, objects);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // Every row already saved or the list empty: only the playlist links are
                        // created, for example 4 of 4 saved gives 4 link requests and no track
                        // insert.
                        if (insertedTracks.size() == tracks.size()) {
                            HDApplication.getInstance().getDatabaseHelper();
                            PlaylistDetailManager.insertTracksIntoPlaylists(insertedTracks, realPlaylists, new ResultCallback() {
                                @Override
                                public void onResult(Error err, ArrayList<Object> results) {
                                    if (err != null) {
                                        callback.onResult(err, null);
                                    } else {
                                        ArrayList<HDPlaylistDetailItem> items = new ArrayList<>();
                                        for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>) (ArrayList) results) {
                                            items.add(item);
                                        }
                                        // Rebuilds each row's entry in trackPlaylistIndex and
                                        // marks it saved with the id from the matching detail row,
                                        // as in the other paths.
                                        for (int j = 0; j < insertedTracks.size(); j++) {
                                            ArrayList<HDPlaylistDetailItem> mapData = new ArrayList<>();
                                            for (HDPlaylistDetailItem item : items) {
                                                if (item.trackId == items.get(j).trackId) {
                                                    mapData.add(item);
                                                }
                                            }
                                            trackPlaylistIndex.put(insertedTracks.get(j).getTrackId(), mapData);
                                            // items[j] and insertedTracks[j] are one track (saved ones first, then new ones): not tracks[j]
                                            insertedTracks.get(j).saved = true;
                                            insertedTracks.get(j).setId(items.get(j).trackId);
                                        }
                                        searchAdapter.notifyDataSetChanged();
                                        callback.onResult(null, objects);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        // Imports into the library and reports the outcome with a short toast. Both toasts use the
        // application context, so they still show after this screen closes.
        if (row == 1) { // import into the library
            importTracks(new ResultCallback() {
                @Override
                public void onResult(Error err, ArrayList<Object> results) {
                    if (err != null) {
                        Toast.makeText(getApplicationContext(), R.string.import_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.import_success, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Removes the observer registered in onCreate so the adapter no longer calls back into this
     * finished screen.
     */
    @Override
    public void onDestroy() {
        // searchAdapter is null only if onCreate stopped before creating it.
        if (searchAdapter != null)
        searchAdapter.unregisterAdapterDataObserver(adapterObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        HDApplication.getInstance().getInHouseManager();
    }

}
