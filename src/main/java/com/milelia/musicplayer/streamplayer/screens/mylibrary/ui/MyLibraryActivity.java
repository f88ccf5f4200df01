/*
 * Shows the tracks of the library playlist as a list grouped under first-letter headers, with a
 * search field revealed by swiping and per-track import, edit and delete actions. onCreate wires
 * the views: a SectionHeaderAdapter wraps MyLibraryTrackAdapter, and an observer on the inner
 * adapter rebuilds the section headers each time that adapter's data changes. onResume reloads the
 * playlist from the database into the shared tracks list, and typing in the search field schedules
 * a delayed filter on the main thread. handleTrackAction stores the chosen track and position and
 * opens a sheet or the edit screen. Local broadcasts with the edit or delete tag reach
 * trackUpdateReceiver, which writes the change to the database and then reloads the list or
 * removes the track from it.
 */
package com.milelia.musicplayer.streamplayer.screens.mylibrary.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.DeleteTrackSheet;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.SongImportSheet;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.adapter.SectionHeaderAdapter;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.ui.SwipeUpDownGestureView;
import com.milelia.musicplayer.streamplayer.screens.mylibrary.adapter.MyLibraryTrackAdapter;
import com.milelia.musicplayer.streamplayer.screens.track.ui.TrackEditActivity;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

/**
 * The database callbacks, the broadcast receiver and the data observer below all read and write
 * the same tracks list and selection fields, so a change to one path affects the others.
 */
public class MyLibraryActivity extends BaseActivity {

    // Control
    public RelativeLayout myLibraryLayout;
    /**
     * Holds the search view. Its height starts at 0, and the swipe listener sets it anywhere from
     * 0 up to the searchView dimension.
     */
    RelativeLayout searchViewContainer;
    private SwipeUpDownGestureView swipeGestureView;
    EditText searchEditText;
    ImageView searchCloseButton;
    private SearchView searchView;

    /**
     * Backs the inner adapter and is the list the observer groups into sections. reloadTracks and
     * removeTrack change it in place rather than assigning a new list.
     */
    ArrayList<HDTrackModel> tracks = new ArrayList<>();
    MyLibraryTrackAdapter libraryAdapter;
    private SectionHeaderAdapter sectionAdapter;
    /**
     * Reused by the observer, which clears and refills it on every data change.
     */
    private ArrayList<SectionHeaderAdapter.Section> sections;
    private RecyclerView trackList;
    private LinearLayout emptyLibraryLayout, noResultLayout;
    private TextView emptyTitleView, noResultTextView;

    // Track's selected for edit and delete
    private HDTrackModel selectedTrack = null;

    // Playlist
    private HDPlaylistModel myLibraryPlaylist = null;

    // Playlist items cache
    private HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistItemsCache = new HashMap<>();

    // Screen analytics
    private ScreenTracker screenTracker;

    /**
     * Main-thread handler used to delay the search filter and to cancel a pending run.
     */
    Handler handler;

    /**
     * Set together with selectedTrack in handleTrackAction. removeTrack adds a section offset to
     * it to find the row it reports as removed.
     */
    private int selectedPosition;

    /**
     * The search listeners refer to libraryAdapter but only read it when an event arrives, so
     * creating the adapter later in this method is enough. The observer is registered here, before
     * the first reload in onResume, so headers are built for the first data set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylibrary_fragment);
        emptyLibraryLayout = (LinearLayout) findViewById(R.id.llLibraryEmpty);
        emptyTitleView = (TextView) findViewById(R.id.tvEmptyScreenTitle);

        noResultLayout = (LinearLayout) findViewById(R.id.llNoResult);
        noResultTextView = (TextView) findViewById(R.id.txtTitleNoResult);

        myLibraryLayout = (RelativeLayout) findViewById(R.id.rlMyLibrary);
        swipeGestureView = (SwipeUpDownGestureView) findViewById(R.id.refreshLayout);
        trackList = (RecyclerView) findViewById(R.id.rvMyLiraryTrackList);
        searchView = (SearchView) findViewById(R.id.my_library_searchview);
        // Expands the search field instead of showing only the search icon.
        searchView.setIconified(false);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // setText fires onQueryTextChange, which enables this button, so disabling it after the
        // clear is what leaves it disabled.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset search query
                searchEditText.setText("");
                //make the cancel button not available
                searchCloseButton.setEnabled(false);
            }
        });
        // Disabled at start because the query is empty.
        searchCloseButton.setEnabled(false);
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.search_my_library));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorControlEditText));
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorControlEditText));
        // On the keyboard's search key this drops focus and hides the keyboard. Other actions
        // return false and keep their default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // setTextSize reads its argument as sp, so the pixel dimension is divided by the screen
        // density. For example, 32 px at density 2 gives 16.
        searchEditText.setTextSize(getResources().getDimension(R.dimen.textSizePrimary) / getResources().getDisplayMetrics().density);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(com.milelia.musicplayer.streamplayer.R.id.search_src_text);
        // Sets the private mCursorDrawableRes field of TextView to a custom cursor drawable
        // through reflection. If the field cannot be found or set, the exception is swallowed and
        // the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.edit_text_search_cursor);
        } catch (Exception e) {
        }
        searchView.setFocusable(true);

        // Bound to the main looper so the delayed filter runs on the UI thread.
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        // Apply the current query to the adapter's displayed tracks
        final Runnable filterRunnable = new Runnable() {
            @Override
            public void run() {
                // Does nothing until the adapter has a searchIndex. Otherwise the adapter's track
                // list is replaced with the indexed matches, and notifyDataSetChanged also fires
                // adapterDataObserver, which rebuilds the headers and the no-result view.
                if (libraryAdapter.searchIndex != null) {
                    ArrayList<Integer> matches = libraryAdapter.searchIndex.trackTitleIndex();
                    libraryAdapter.tracks.clear();
                    libraryAdapter.tracks.addAll(libraryAdapter.searchIndex.getTracksAt(matches));
                    libraryAdapter.notifyDataSetChanged();
                }
            }
        };

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. The editor
                // action listener already hides the keyboard on the search key.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchCloseButton != null) {
                    //make the cancel button available
                    searchCloseButton.setEnabled(true);
                }
                // The query is trimmed first, so "  rock " searches for "rock".
                libraryAdapter.searchIndex.query = newText.trim();
                // Each change cancels the pending filter and posts a new one 300 ms out. Typing
                // "abc" quickly therefore filters once, about 300 ms after the last key.
                handler.removeCallbacks(filterRunnable);
                handler.postDelayed(filterRunnable, 300);
                return false;
            }
        });
        searchView.clearFocus();
        searchViewContainer = (RelativeLayout) findViewById(R.id.rlParentSearchView);
        // Created after the listeners above, which is enough because they only read this field
        // when they run.
        libraryAdapter = new MyLibraryTrackAdapter(this, tracks);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setItemAnimator(new SlideInLeftAnimator());
        // The spacing is given in dp and converted to pixels for this device's density.
        trackList.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(76, this)));
        trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // When a drag starts, every item held open by the adapter's mItemManger is closed.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    libraryAdapter.mItemManger.closeAllItems();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        sections = new ArrayList<>();
        // The outer adapter wraps libraryAdapter and adds the headers. Because the observer is
        // registered on the inner adapter, any notify on it rebuilds the sections. onDestroy
        // removes this registration.
        sectionAdapter = new SectionHeaderAdapter(this, libraryAdapter);
        trackList.setAdapter(sectionAdapter);
        libraryAdapter.registerAdapterDataObserver(adapterDataObserver);
        // The search container starts collapsed at height 0. The swipe listener below changes this
        // same params object.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchViewContainer.getLayoutParams();
        layoutParams.height = 0;

        swipeGestureView.swipeListener = new SwipeUpDownGestureView.SwipeListener() {


            // Height at the start of the current swipe. Each move is measured from this value
            // rather than added to the last one.
            private int startHeight = 0;

            @Override
            public void onSwipeStart() {

                startHeight = layoutParams.height;

            }

            @Override
            public boolean onSwipeMove(float changeAmount) {

                // The height is clamped between 0 and the searchView dimension. With a 120 px
                // dimension and startHeight 0, a change of 80 gives 80, a change of 200 gives 120,
                // and a change of -30 gives 0. The method returns whether any of the container is
                // still showing.
                layoutParams.height =
                        (int) Math.min(Math.max(0, startHeight + changeAmount), getResources().getDimension(R.dimen.searchView));

                searchViewContainer.setLayoutParams(layoutParams);

                return (layoutParams.height > 0);
            }
        };

        // One receiver handles both actions, so the single unregister in onDestroy removes both
        // filters.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(trackUpdateReceiver, new IntentFilter(ListenerTags.trackEditFromMyLibraryTag));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(trackUpdateReceiver, new IntentFilter(ListenerTags.trackDeleteFromMyLibraryTag));

    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and observer registrations made in onCreate before the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackUpdateReceiver);
        libraryAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        super.onDestroy();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Reloads each time the screen comes back, so the list matches the database on every
        // resume.
        reloadTracks();

        // A leftover query is cleared with submit set to true. The empty text still goes through
        // onQueryTextChange and schedules a filter.
        if (searchView.getQuery().length() > 0)
            searchView.setQuery("", true);

        // The tracker is created once and reused, but trackScreen runs on every resume.
        if (screenTracker == null)
            screenTracker = new ScreenTracker(this);

        screenTracker.trackScreen(this);

    }

    // Refresh my library playlist
    private void reloadTracks() {

        // The library playlist uses id 1, the same id trackUpdateReceiver removes tracks from.
        if (myLibraryPlaylist == null)
            myLibraryPlaylist = new HDPlaylistModel(1L, 0L, "", getString(R.string.my_library), 2L);

        HDApplication.getInstance().getDatabaseHelper();
        long playlistId = myLibraryPlaylist.getId();
        HDApplication.getInstance().getDatabaseHelper();
        PlaylistDetailManager.queryPlaylistDetailsSorted(playlistId, 2, new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> result) {

                // On error, the tracks list keeps its old contents. Only the visibility of the
                // list and the empty view is recomputed from its current size, on the UI thread.
                if (error != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tracks.size() > 0) {

                                swipeGestureView.setVisibility(View.VISIBLE);
                                emptyLibraryLayout.setVisibility(View.GONE);

                            } else {
                                swipeGestureView.setVisibility(View.GONE);

                                emptyTitleView.setText(getResources().getString(R.string.welcome, getResources().getString(R.string.app_name)));
                                emptyLibraryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {

                    // Cleared and refilled in place. Every result item must be an HDTrackModel, or
                    // the cast throws ClassCastException.
                    tracks.clear();

                    for (Object item : result) {

                        HDTrackModel track = (HDTrackModel) item;
                        tracks.add(track);
                    }

                    // Also fires adapterDataObserver, which rebuilds the section headers.
                    libraryAdapter.notifyDataSetChanged();
                    if (tracks.size() > 0) {

                        swipeGestureView.setVisibility(View.VISIBLE);
                        emptyLibraryLayout.setVisibility(View.GONE);

                    } else {
                        // An empty library hides the list and shows a welcome title formatted with
                        // the app name.
                        swipeGestureView.setVisibility(View.GONE);
                        emptyTitleView.setText(getResources().getString(R.string.welcome, getResources().getString(R.string.app_name)));
                        emptyLibraryLayout.setVisibility(View.VISIBLE);

                    }
                }
            }
        });

    }

    // BroadcastReceiver
    private BroadcastReceiver trackUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // compareTo returning 0 here means the action string equals the tag.
            if (intent.getAction().compareTo(ListenerTags.trackEditFromMyLibraryTag) == 0) {

                // If the TrackModel extra is missing, the update is skipped.
                HDTrackModel track = intent.getExtras().getParcelable("TrackModel");

                if (track != null) {

                    // Update track
                    ArrayList<HDTrackModel> updateTracks = new ArrayList<>();
                    updateTracks.add(track);

                    HDApplication.getInstance().getDatabaseHelper();
                    // On success the list is reloaded from the database. On error nothing is shown
                    // and the list is unchanged.
                    TrackDao.updateTracks(updateTracks, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {

                            if (error == null) {

                                Toast.makeText(MyLibraryActivity.this, R.string.update_successfully, Toast.LENGTH_SHORT).show();
                                reloadTracks();
                            }
                        }
                    });
                }

            } else if (intent.getAction().compareTo(ListenerTags.trackDeleteFromMyLibraryTag) == 0) {

                // Delete track
                long deleteTrackId = intent.getLongExtra("TrackID", -1L);

                // The id from the broadcast, or -1 when it is absent, is written onto
                // selectedTrack. The deletion therefore uses the last track chosen in
                // handleTrackAction. If nothing was chosen, nothing happens.
                ArrayList<HDTrackModel> deleteTracks = new ArrayList<>();

                if (selectedTrack != null) {

                    selectedTrack.setId(deleteTrackId);
                    deleteTracks.add(selectedTrack);

                    HDApplication.getInstance().getDatabaseHelper();
                    // Removal targets playlist 1, the same id reloadTracks gives the
                    // library playlist, so the two must change together.
                    PlaylistDetailManager.deleteTracksFromPlaylist(deleteTracks, 1L, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {

                            if (error == null) {
                                Toast.makeText(MyLibraryActivity.this, "Delete successfully", Toast.LENGTH_SHORT).show();

                                // selectedTrack is read when this callback runs, not when the
                                // broadcast arrived.
                                removeTrack(selectedTrack);
                            }
                        }
                    });
                }
            }
        }
    };

    // Observe dataChanged
    RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {

        // Rebuilds one section per distinct first character, in list order, at the index of its
        // first track. Titles "abc", "Apple", "1x", "bob" give (0,"A"), (2,"#"), (3,"B"). An
        // empty title goes under "#" too.
        @Override
        public void onChanged() {

            sections.clear();
            ArrayList<String> headers = new ArrayList<>();
            for (int i = 0, tracksSize = tracks.size(); i < tracksSize; i++) {
                HDTrackModel track = tracks.get(i);
                String section = track.getTitle().isEmpty() ? "#" : String.valueOf(track.getTitle().charAt(0)).toUpperCase();
                if (Character.isLetter(section.charAt(0))) {
                    if (!headers.contains(section)) {
                        sections.add(new SectionHeaderAdapter.Section(i, section));
                        headers.add(section);
                    }
                } else {
                    if (!headers.contains("#")) {
                        sections.add(new SectionHeaderAdapter.Section(i, "#"));
                        headers.add("#");
                    }
                }

            }

            // setSections runs only when at least one header exists. An empty list does not call
            // it.
            if (sections != null && sections.size() > 0)
                sectionAdapter.setSections(sections.toArray(new SectionHeaderAdapter.Section[sections.size()]));

            // The no-result view follows the size of tracks. It is shown with the no_result text
            // when the list is empty and hidden otherwise.
            if (tracks.size() > 0)
                noResultLayout.setVisibility(View.GONE);
            else {
                noResultTextView.setText(getResources().getString(R.string.no_result));
                noResultLayout.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Stores the chosen track and position for later use. The delete broadcast reads
     * selectedTrack, and removeTrack uses selectedPosition as its adapter offset.
     */
    public final void handleTrackAction(int actionId, HDTrackModel item, int position) {

        // Any actionId other than 21, 22 or 23 only stores the selection.
        selectedTrack = item;
        selectedPosition = position;

        // Set up data extra
        Bundle args = null;

        // Handle item context menu action
        switch (actionId) {

            // Import into playlist
            case 21:

                final SongImportSheet sheet = new SongImportSheet();

                // The cache is keyed by getTrackId(), while the query below uses getId(). On a
                // hit, the whole cache map goes to the sheet without a listener being set.
                if (playlistItemsCache.containsKey(selectedTrack.getTrackId())) {

                    sheet.playlistItems = playlistItemsCache;

                    ActionSheetActivity.ActionSheetLauncher.launch(getApplicationContext(), sheet, selectedTrack);

                } else {

                    HDApplication.getInstance().getDatabaseHelper();
                    // On a miss, the track's playlist detail rows are loaded and stored under its
                    // track id. The sheet then opens with a listener that drops that entry when an
                    // item is chosen, so the next import queries again. On error no sheet opens.
                    PlaylistDetailManager.queryDetailsForTrack(selectedTrack.getId(), new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> result) {

                            if (error == null) {

                                ArrayList<HDPlaylistDetailItem> records = new ArrayList<>();

                                for (Object item : result) {

                                    HDPlaylistDetailItem playlistItem = (HDPlaylistDetailItem) item;
                                    records.add(playlistItem);
                                }

                                playlistItemsCache.put(selectedTrack.getTrackId(), records);

                                sheet.playlistItems = playlistItemsCache;
                                sheet.listener = new ItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int actionId, HDModel item) {

                                        // A null item leaves the cache entry in place.
                                        if (item != null)

                                            playlistItemsCache.remove(selectedTrack.getTrackId());
                                    }
                                };

                                // The sheet is launched with the application context.
                                ActionSheetActivity.ActionSheetLauncher.launch(getApplicationContext(), sheet, selectedTrack);
                            }
                        }
                    });
                }

                break;

            // Edit
            case 22:

                // SenderName carries the edit tag, which is the same action trackUpdateReceiver
                // filters for.
                Intent trackEditScreen = new Intent(this, TrackEditActivity.class);
                trackEditScreen.putExtra("EditHDTrackModel", selectedTrack);
                trackEditScreen.putExtra("SenderName", ListenerTags.trackEditFromMyLibraryTag);
                startActivity(trackEditScreen);

                break;

            // Delete
            case 23:

                // Show modal view to confirm action
                DeleteTrackSheet deleteTrackSheet = new DeleteTrackSheet();

                // The sheet gets the track's database id and the delete tag. trackUpdateReceiver
                // listens for that tag and reads the id back from the TrackID extra.
                args = new Bundle();
                args.putLong("DeleteTrackId", selectedTrack.getId());
                args.putString("SenderName", ListenerTags.trackDeleteFromMyLibraryTag);
                deleteTrackSheet.setArguments(args);

                ActionSheetActivity.ActionSheetLauncher.launch(getApplicationContext(), deleteTrackSheet);

                break;
        }
    }

    /**
     * Headers are recomputed from the list before the track is removed, in the same first-seen
     * order the observer uses.
     */
    private void removeTrack(HDTrackModel track) {
        int len = tracks.size();

        ArrayList<String> headers = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            HDTrackModel item = tracks.get(i);
            String section = item.getTitle().isEmpty() ? "#" : String.valueOf(item.getTitle().charAt(0)).toUpperCase();
            if (Character.isLetter(section.charAt(0))) {
                if (!headers.contains(section)) {
                    headers.add(section);
                }
            } else {
                if (!headers.contains("#")) {
                    headers.add("#");
                }
            }

        }

        Object[] headerObject = headers.toArray();
        String[] arrayHeader = new String[headers.size()];
        for (int i = 0; i < arrayHeader.length; i++) {
            arrayHeader[i] = (String) headerObject[i];
        }
        // For a title starting with a non-letter this loop stops at index 0. Otherwise it stops at
        // the first header the upper-cased title starts with. With no match it stays -1.
        int itemSectionIndex = -1;
        for (int i = 0; i < headers.size(); i++) {
            String firstChar = (track.getTitle().trim() + "#").substring(0, 1);
            if (!Character.isLetter(firstChar.charAt(0))) {
                itemSectionIndex = i;
                break;
            }
            if (track.getTitle().toUpperCase().startsWith(headers.get(i))) {
                itemSectionIndex = i;
                break;
            }
        }
        // The shift makes header i map to i + 1 and no match map to 0. For example, with
        // selectedPosition 5 and header index 1, position 7 is reported as removed.
        itemSectionIndex += 1;

        // Removes the first element equal to track. The outer adapter is then told of one removed
        // row and of a changed range starting at that position, whose length is the new track
        // count.
        tracks.remove(track);
        sectionAdapter.notifyItemRemoved(selectedPosition + itemSectionIndex);
        if (tracks.size() > 0) {
            sectionAdapter.notifyItemRangeChanged(itemSectionIndex + selectedPosition, tracks.size());
        }
        // The section headers are rebuilt for the shorter list.
        libraryAdapter.notifyDataSetChanged();


    }
}
