/*
 * Builds the library side menu from four lists that a single LeftMenuAdapter reads: all-music
 * items, recent items, section titles and playlist items, plus asset artwork URLs. onCreate
 * registers one receiver for three playlist broadcast actions and fills the lists; onResume calls
 * refreshCounts, which reloads only the groups whose database counts grew and then notifies the
 * adapter. Create, delete and edit broadcasts write through PlaylistManager and, on success,
 * reload playlists or recheck counts. The cross-promo banner is fetched with Picasso only for
 * non-pro users while nothing plays, and is hidden once playback becomes active.
 */
package com.milelia.musicplayer.streamplayer.screens.leftmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.common.PlayerStateFragment;
import com.milelia.musicplayer.streamplayer.database.model.HDLeftMenuItemModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseFacade;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistMenuCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter.LeftMenuAdapter;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistCreateActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Library side menu: one adapter shows the all-music row, recent items, section titles and playlists,
 * reloaded when database counts grow, plus an optional cross-promo banner.
 */
public final class LeftMenuFragment extends PlayerStateFragment {
    /**
     * Holds the count carried by the first all-music item, set in loadAllMusicItems; it is 0 until
     * then or after an empty result.
     */
    long allMusicCount = 0;
    /**
     * These three hold the database counts seen at the last reload; refreshCounts compares fresh
     * counts against them, and all start at 0.
     */
    private int lastPlaylistDetailCount = 0;
    private int lastPlaylistCount = 0;
    private int lastTrackCount = 0;
    // "for you" artwork covers
    private ArrayList<String> artworkUrls = new ArrayList<>();

    /**
     * Filled by loadAllMusicItems and emptied by updateAllMusicSelection when its count matches
     * the first playlist's count.
     */
    ArrayList<HDLeftMenuItemModel> allMusicItems = new ArrayList<>();

    /**
     * Filled by loadPlaylists; its first item's count is what updateAllMusicSelection compares
     * with allMusicCount.
     */
    private ArrayList<HDLeftMenuItemModel> playlistItems = new ArrayList<>();

    /**
     * Gets a single entry, the playlists title string, in onPreExecute; nothing else in this class
     * adds to it.
     */
    ArrayList<String> sectionTitles = new ArrayList<>();

    /**
     * Filled by loadRecentItems from loadTracks called with 3.
     */
    ArrayList<HDLeftMenuItemModel> recentItems = new ArrayList<>();

    /**
     * Built in onCreate from these same list objects, which the loaders clear and refill in place
     * rather than reassign.
     */
    LeftMenuAdapter adapter;

    /**
     * screen tracker
     */
    private ScreenTracker screenTracker;
    /**
     * Set in onCreateView and null before it, which is why every cross-promo path checks it first.
     */
    private ImageView crossPromoImage;
    // The last menu load's callback: the manager only holds it weakly.
    private ResultCallback menuCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // playlistReceiver is a field initializer, so it already exists here; the same instance is
        // registered for all three actions and onReceive tells them apart by action string.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                playlistReceiver,
                new IntentFilter(ListenerTags.playlistCreateFromLeftMenuTag)
        );

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                playlistReceiver,
                new IntentFilter(ListenerTags.playlistDeleteFromLeftMenuTag)
        );

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                playlistReceiver,
                new IntentFilter(ListenerTags.playlistEditFromLeftMenuTag)
        );

        // artworkUrls is still empty at this point; onCreateView appends the artwork entries
        // later.
        adapter = new LeftMenuAdapter(this, artworkUrls, allMusicItems, recentItems, sectionTitles, playlistItems);

        // Loading runs before the task, on the main thread, where the adapter and refreshCounts
        // read and refill the same lists; the adapter is notified in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                loadAllMusicItems();
                loadRecentItems();

                sectionTitles.add(getString(R.string.playists));

                // Passing false keeps the callback from notifying the adapter; onPostExecute does
                // it instead.
                loadPlaylists(false);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // No background work is done; the task only gives a point after onPreExecute where
                // onPostExecute runs on the main thread.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Must come before the notify, because it may clear allMusicItems and set the
                // ALL_MY_MUSIC flag the rows depend on.
                updateAllMusicSelection();
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        super.onCreate(savedInstanceState);
    }

    /**
     * create UI
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.common_left_menu, container, false);

        //set title
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("Library");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvLeftMenu);

        ImageView createBtn = (ImageView) view.findViewById(R.id.btnCreatePlaylist);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PlaylistCreateActivity.class);
                // SenderName carries the same create action tag that playlistReceiver listens for.
                intent.putExtra("SenderName", ListenerTags.playlistCreateFromLeftMenuTag);
                startActivity(intent);
            }
        });

        // Seven bundled images from the app's assets folder, appended to the list the adapter
        // already holds.
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_1.png"));
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_2.png"));
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_3.png"));
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_4.png"));
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_5.png"));
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_6.png"));
        artworkUrls.add(new String("file:///android_asset/for_you_artwork_7.png"));

        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(adapter);

        // Kept in a field so onResume, the playback callbacks and onDestroy can reach the banner.
        crossPromoImage = (ImageView)view.findViewById(R.id.imgCrossPromo);

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * change All Music selected status
     */
    void updateAllMusicSelection() {
        // With no playlists loaded the stored flag is left unchanged. Example: allMusicCount 12 and
        // a first playlist count of 12 clears allMusicItems and stores true.
        if (playlistItems.size() != 0) {
            if (allMusicCount == playlistItems.get(0).count) {
                allMusicItems.clear();
                HDApplication.getInstance().getPrefs().putBoolean("ALL_MY_MUSIC", true);
            }
            else
                HDApplication.getInstance().getPrefs().putBoolean("ALL_MY_MUSIC", false);
        }
    }

    // receiver
    private BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means an exact match of the action string.
            if (intent.getAction().compareTo(ListenerTags.playlistCreateFromLeftMenuTag) == 0) {
                String playlistName = intent.getStringExtra("PlaylistName");
                // A null or empty PlaylistName extra is ignored, so nothing is inserted.
                if (playlistName != null && playlistName.length() > 0) {

                    ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
                    HDApplication.getInstance().getDatabaseHelper();
                    // Only the title comes from the intent; the other four constructor values are
                    // fixed.
                    HDPlaylistModel item = new HDPlaylistModel(0, 0, "", playlistName, 4L);
                    playlists.add(item);
                    HDApplication.getInstance().getDatabaseHelper();
                    PlaylistManager.insertPlaylists(playlists, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {
                            if (error == null)
                            {
                                Toast.makeText(
                                        getContext(),
                                        "Create successfully",
                                        Toast.LENGTH_SHORT
                                ).show();

                                // true makes the playlist callback notify the adapter itself,
                                // since no refreshCounts follows on this path.
                                loadPlaylists(true);
                            }
                        }
                    });
                }
            }

            else if (intent.getAction().compareTo(ListenerTags.playlistDeleteFromLeftMenuTag) == 0) {
                HDApplication.getInstance().getDatabaseHelper();
                // A missing PlaylistID extra passes -1 to deletePlaylist.
                PlaylistManager.deletePlaylist(
                        intent.getLongExtra("PlaylistID", -1),
                        new ResultCallback() {
                            @Override
                            public void onResult(Error error, ArrayList<Object> result) {
                                if (error == null) {
                                    // Unlike create and edit, the delete path goes through
                                    // refreshCounts instead of loadPlaylists(true).
                                    refreshCounts();
                                    Toast.makeText(
                                            getContext(),
                                            R.string.delete_successfully,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }
                );
            }

            else if (intent.getAction().compareTo(ListenerTags.playlistEditFromLeftMenuTag) == 0) {
                // The edited model arrives as a Parcelable extra and is sent as a one-item list to
                // updatePlaylistTitles.
                HDPlaylistModel playlistModel = intent.getExtras().getParcelable("PlaylistModel");
                ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
                playlists.add(playlistModel);

                HDApplication.getInstance().getDatabaseHelper();
                PlaylistManager.updatePlaylistTitles(playlists, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> result) {
                        if (error == null) {
                            Toast.makeText(
                                    getContext(),
                                    R.string.update_successfully,
                                    Toast.LENGTH_SHORT
                            ).show();

                            // Reloads playlists and notifies the adapter from the callback, as
                            // after a create.
                            loadPlaylists(true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Reloads only the lists whose database counts rose above the last stored values. The stored
     * values start at 0, so any nonzero count triggers the first reload. Example: lastTrackCount 0
     * and 5 tracks reloads playlists and recents, then stores 5. Counts that stay equal or shrink
     * never trigger a reload.
     */
    public void refreshCounts() {
        // Set by either group that reloads, so the adapter is notified once at the end rather than
        // per group.
        boolean needToRefresh = false;

        // reload the playlist and recent items when the track count grew
        HDApplication.getInstance().getDatabaseHelper();
        int currentTrackCount = DatabaseFacade.getTrackCount();
        if (currentTrackCount > lastTrackCount) {
            needToRefresh = true;

            loadAllMusicItems();
            loadRecentItems();

            HDApplication.getInstance().getDatabaseHelper();
            // The stored value is the count read after the reload, not currentTrackCount.
            lastTrackCount = DatabaseFacade.getTrackCount();
        }

        // reload the menu items when the playlist count or, failing that, the detail count grew
        HDApplication.getInstance().getDatabaseHelper();
        // The detail count is read only when the playlist count did not grow. Example: playlist
        // count 3 against a stored 3, but detail count 10 against a stored 8, still reloads.
        boolean countsGrew = DatabaseFacade.getPlaylistCount() > lastPlaylistCount;
        if (!countsGrew) {
            HDApplication.getInstance().getDatabaseHelper();
            countsGrew = DatabaseFacade.getPlaylistDetailCount() > lastPlaylistDetailCount;
        }

        if(countsGrew) {
            needToRefresh = true;

            // false defers the notify to the final block, which first runs
            // updateAllMusicSelection.
            loadPlaylists(false);

            HDApplication.getInstance().getDatabaseHelper();
            // Both stored counts are refreshed together, so the next call compares each against
            // the values read here.
            lastPlaylistCount = DatabaseFacade.getPlaylistCount();
            HDApplication.getInstance().getDatabaseHelper();
            lastPlaylistDetailCount = DatabaseFacade.getPlaylistDetailCount();
        }

        if (needToRefresh) {
            // Same order as in onPostExecute: the selection check may clear allMusicItems before
            // the adapter redraws.
            updateAllMusicSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces allMusicItems with the result of loadTracks(1, ...); on error the list keeps its
     * previous contents.
     */
    public void loadAllMusicItems() {
        // Same loader as loadRecentItems, called with 1 instead of 3; this callback writes into
        // allMusicItems.
        DatabaseFacade databaseHelper = HDApplication.getInstance().getDatabaseHelper();
        HDApplication.getInstance().getDatabaseHelper();
        databaseHelper.loadTracks(
                1,
                new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> result) {
                        if (error == null) {
                            allMusicItems.clear();

                            // Each result item is cast to HDLeftMenuItemModel; any other type
                            // throws ClassCastException here.
                            for (Object item : result)
                                allMusicItems.add((HDLeftMenuItemModel)item);

                            // allMusicCount takes the first item's count, or 0 on an empty result;
                            // updateAllMusicSelection compares against it.
                            allMusicCount = allMusicItems.size() > 0 ? allMusicItems.get(0).count : 0;
                        }
                    }
                }
        );
    }

    /**
     * Replaces recentItems with the result of loadTracks(3, ...) on success; on error the list
     * keeps what it had.
     */
    public void loadRecentItems() {
        DatabaseFacade databaseHelper = HDApplication.getInstance().getDatabaseHelper();
        HDApplication.getInstance().getDatabaseHelper();
        databaseHelper.loadTracks(
                3,
                new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> result) {
                        if (error == null) {
                            recentItems.clear();

                            for (Object item : result) {
                                recentItems.add((HDLeftMenuItemModel) item);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Queries all playlists into playlistItems; refresh true notifies the adapter from the
     * callback, while false leaves that to the caller, as onCreate and refreshCounts do.
     */
    public void loadPlaylists(final boolean refresh) {
        DatabaseFacade databaseHelper = HDApplication.getInstance().getDatabaseHelper();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> result) {
                if (error == null) {
                    // Cleared only on success, so a failed query leaves the earlier playlists in
                    // place.
                    playlistItems.clear();

                    for (Object item : result) {
                        playlistItems.add((HDLeftMenuItemModel) item);
                    }

                    if (refresh)
                        adapter.notifyDataSetChanged();
                }
            }
        };
        // the manager only holds the callback weakly, so the fragment keeps it
        menuCallback = callback;
        PlaylistManager playlistManager = databaseHelper.playlistManager;
        // Only this WeakReference goes to the query; each call replaces menuCallback, so just the
        // newest callback is held strongly.
        WeakReference<ResultCallback> callbackReference = new WeakReference<>(callback);
        // queryAllPlaylists is called through the class, and the manager instance reaches it
        // inside PlaylistMenuCallback.
        PlaylistManager.queryAllPlaylists(new PlaylistMenuCallback(playlistManager, callbackReference));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver from all three actions it was registered for.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playlistReceiver);

        // release cross promo image
        if (crossPromoImage != null) {
            Picasso.get().cancelRequest(crossPromoImage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so data changed on other screens shows here once its counts have
        // grown.
        refreshCounts();

        // Created on the first resume and reused on later ones.
        if (screenTracker == null) {
            screenTracker = new ScreenTracker(getContext());
        }
        screenTracker.trackScreen(getActivity(), this);

        // cross promo
        if (crossPromoImage != null) {
            // The banner loads only for a non-pro store with an enabled banner while nothing
            // plays; the && checks run left to right, so banner fields are read only after
            // crossPromo and banner are known non-null.
            boolean isPlaying = PlaybackController.Instance.getInstance().isPlaying();
            if (!HDApplication.getInstance().getInHouseManager().store.proStatus.isPro()
                    && HDApplication.getInstance().getInHouseManager().store.crossPromo != null
                    && HDApplication.getInstance().getInHouseManager().store.crossPromo.banner != null
                    && HDApplication.getInstance().getInHouseManager().store.crossPromo.banner.enabled
                    && !isPlaying) {
                loadCrossPromo();
            }

            // The listener is set on every resume whether or not the banner loaded, and clickUrl
            // is read at click time.
            crossPromoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception in the click path, such as a null crossPromo or banner by then
                    // or no app to open the URL, is caught and the click does nothing.
                    try {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(HDApplication.getInstance().getInHouseManager().store.crossPromo.banner.clickUrl)
                                .build();
                        // The request to clickUrl is sent asynchronously and both outcomes are
                        // ignored; the same URL then opens through ACTION_VIEW.
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) { }

                            @Override
                            public void onResponse(Call call, Response response) { }
                        });

                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(HDApplication.getInstance().getInHouseManager().store.crossPromo.banner.clickUrl)
                        );
                        startActivity(intent);
                    } catch (Exception ex) { }
                }
            });
        }
    }

    /**
     * Callers check the banner fields first, because imageUrl is read here without null checks.
     */
    private void loadCrossPromo()
    {
        String imageUrl = HDApplication.getInstance().getInHouseManager().store.crossPromo.banner.imageUrl;
        // Picasso delivers these callbacks on the main thread after the download, by which time
        // playback may have started.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                if (bitmap != null)
                {
                    try{
                        crossPromoImage.setVisibility(View.VISIBLE);
                        crossPromoImage.setImageBitmap(bitmap);
                    }
                    catch (Exception e) {
                        // An exception while showing the bitmap skips the playback check below.
                        return;
                    }
                }

                // Checked again after loading because playback may have begun during the download;
                // the banner is then hidden even though its bitmap was set.
                if (PlaybackController.Instance.getInstance().isPlaying()) {
                    crossPromoImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                crossPromoImage.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps Target objects only weakly, so the view's tag holds the strong reference
        // that keeps this target alive until the load ends.
        crossPromoImage.setTag( target );
        // With noPlaceholder and noFade the view stays unchanged until onBitmapLoaded sets the
        // bitmap or onBitmapFailed hides it.
        Picasso.get()
                .load(imageUrl)
                .noPlaceholder()
                .noFade()
                .into(target);
    }

    @Override
    public void onPlaybackInactive()
    {
        // Same gate as in onResume, so the banner can come back once playback stops.
        super.onPlaybackInactive();

        // reload cross promo
        if (crossPromoImage != null) {
            boolean isPlaying = PlaybackController.Instance.getInstance().isPlaying();
            if (!HDApplication.getInstance().getInHouseManager().store.proStatus.isPro()
                    && HDApplication.getInstance().getInHouseManager().store.crossPromo != null
                    && HDApplication.getInstance().getInHouseManager().store.crossPromo.banner != null
                    && HDApplication.getInstance().getInHouseManager().store.crossPromo.banner.enabled
                    && !isPlaying) {
                loadCrossPromo();
            }
        }
    }

    @Override
    public void onPlaybackActive()
    {
        super.onPlaybackActive();

        if (crossPromoImage != null) {
            // Hidden as soon as playback starts; onPlaybackInactive may load it again.
            crossPromoImage.setVisibility(View.GONE);
        }
    }
}
