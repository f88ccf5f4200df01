/*
 * Shows the whole track library as a list grouped under first-letter section headers, with a
 * search field that filters it and a search bar that opens and closes with vertical swipes.
 * onCreate wires the views, a debounced search, the swipe gesture and one local broadcast receiver
 * for two actions. onResume reloads every track through TrackDao into the shared tracks list and
 * notifies the adapter; its data observer then rebuilds the section headers and the no-result
 * view. Row actions arrive through handleTrackAction, which stores the selected track and its
 * position. Edit and delete results come back as broadcasts that update the database and then
 * reload the list or remove one row.
 */
package com.milelia.musicplayer.streamplayer.screens.allmymusic.ui;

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
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity.ActionSheetLauncher;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.DeleteTrackSheet;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.SongImportSheet;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.adapter.AllMyMusicAdapter;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.adapter.SectionHeaderAdapter;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.milelia.musicplayer.streamplayer.screens.track.ui.TrackEditActivity;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class AllMyMusicActivity extends BaseActivity {
    private LinearLayout emptyLibraryLayout, noResultLayout;
    Handler handler;
    private SectionHeaderAdapter sectionAdapter;
    private RecyclerView trackList;
    private RelativeLayout libraryLayout;
    private SwipeUpDownGestureView swipeView;
    private TextView emptyTitleView, noResultText;
    /**
     * Rebuilt from tracks by dataObserver on every full data change of the track adapter.
     */
    private ArrayList<SectionHeaderAdapter.Section> sections;
    private ScreenTracker screenTracker;
    AllMyMusicAdapter adapter;
    /**
     * Created in the constructor and passed to the adapter, so the adapter, the observer and the
     * delete handler all work from this list.
     */
    ArrayList<HDTrackModel> tracks;

    RelativeLayout searchContainer;
    ImageView clearButton;
    EditText searchEditText;
    private SearchView searchView;

    private HDTrackModel selectedTrack;
    /**
     * Playlist entries per track, keyed by getTrackId; filled on the first add-to-playlist request
     * for a track.
     */
    private HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistCache = new HashMap<>();
    /**
     * Adapter position given to handleTrackAction; the delete broadcast uses it to find the
     * wrapper row to remove.
     */
    private int selectedPosition;

    public AllMyMusicActivity() {
        tracks = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylibrary_fragment);

        emptyLibraryLayout = (LinearLayout) findViewById(R.id.llLibraryEmpty);
        emptyTitleView = (TextView) findViewById(R.id.tvEmptyScreenTitle);

        noResultLayout = (LinearLayout) findViewById(R.id.llNoResult);
        noResultText = (TextView) findViewById(R.id.txtTitleNoResult);

        libraryLayout = (RelativeLayout) findViewById(R.id.rlMyLibrary);

        swipeView = (SwipeUpDownGestureView) findViewById(R.id.refreshLayout);
        trackList = (RecyclerView) findViewById(R.id.rvMyLiraryTrackList);

        searchView = (SearchView) findViewById(R.id.my_library_searchview);
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconified(false);

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchAutoComplete.setTextColor(Color.WHITE);

        clearButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onQueryTextChange, which enables the button again, so
                // the button is disabled only after the text is set.
                AllMyMusicActivity.this.searchEditText.setText("");
                clearButton.setEnabled(false);
            }
        });
        // The button starts disabled; any query change enables it.
        clearButton.setEnabled(false);

        this.searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.search_all_my_music));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorControlEditText));
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorControlEditText));
        // The search key only hides the keyboard and drops focus, because filtering already runs
        // on each text change.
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

        final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Sets TextView's private cursor drawable field through reflection. Any failure, such as
        // the field being absent, is ignored, and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(autoCompleteTextView, R.drawable.edit_text_search_cursor); // custom cursor drawable for the search field
        } catch (final Exception e) {
        }

        searchView.setFocusable(true);
        if (handler == null) {
            // Bound to the main looper so the delayed search runnable runs on the UI thread and
            // may change the adapter.
            handler = new Handler(getMainLooper());
        }

        // Rebuilds the shown tracks from the index's current query. If no filter is set, it
        // does nothing.
        final Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                if (adapter.searchIndex != null) {
                    // The positions from the index select which tracks are shown, and the
                    // adapter's list is replaced in place before the refresh.
                    ArrayList<Integer> positions = adapter.searchIndex.trackTitleIndex();
                    adapter.tracks.clear();
                    adapter.tracks.addAll(adapter.searchIndex.getTracksAt(positions));
                    adapter.notifyDataSetChanged();
                }
            }
        };

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (clearButton != null) {
                    clearButton.setEnabled(true);
                }
                // The query is trimmed, so "  rock " and "rock" filter alike.
                adapter.searchIndex.query = newText.trim();
                // Debounce: each change cancels the pending run and schedules a new one 300 ms
                // later, so typing "abc" quickly filters once, 300 ms after the "c".
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 300);
                return false;
            }
        });

        searchView.clearFocus();

        searchContainer = (RelativeLayout) findViewById(R.id.rlParentSearchView);
        adapter = new AllMyMusicAdapter(this, tracks);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setItemAnimator(new SlideInLeftAnimator());
        // Adds spacing of 76 dp, converted to pixels for this screen.
        trackList.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(76, this)));
        trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A new drag closes every open row through the adapter's item manager before
                    // the list scrolls.
                    adapter.mItemManger.closeAllItems();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        sections = new ArrayList<>();
        // The section adapter wraps the track adapter and is what the RecyclerView shows, so
        // on-screen positions include header rows.
        sectionAdapter = new SectionHeaderAdapter(getApplicationContext(), adapter);
        trackList.setAdapter(sectionAdapter);

        // Observing the inner adapter means each notifyDataSetChanged on it rebuilds the sections.
        // onDestroy removes the observer.
        adapter.registerAdapterDataObserver(dataObserver);

        // The search bar is hidden and grows with a vertical swipe
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchContainer.getLayoutParams();
        // A height of zero hides the search bar until a swipe opens it.
        layoutParams.height = 0;
        swipeView.swipeListener = new SwipeUpDownGestureView.SwipeListener() {
            private int startHeight = 0;

            @Override
            public boolean onSwipeMove(float distance) {
                // New height is the height at touch-down plus the total drag, clamped between 0
                // and the searchView dimension. From 0, a drag of 40 px gives 40, a drag of -10
                // gives 0, and a long drag stops at the dimension. The gesture view ignores the
                // returned value.
                layoutParams.height = (int) Math.min(Math.max(0, startHeight + distance), getResources().getDimension(R.dimen.searchView));
                searchContainer.setLayoutParams(layoutParams);
                return layoutParams.height > 0;
            }

            @Override
            public void onSwipeStart() {
                // The height is captured at touch-down because the distance passed in is the total
                // since touch-down. A half-open bar therefore moves on from where it was.
                startHeight = layoutParams.height;
            }
        };

        // One receiver handles both actions, so the single unregister call in onDestroy removes
        // both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ListenerTags.trackEditFromAllMyMusicTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ListenerTags.trackDeleteFromAllMyMusicTag));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A compareTo result of 0 means the action string equals the edit tag.
            if (intent.getAction().compareTo(ListenerTags.trackEditFromAllMyMusicTag) == 0) {
                Bundle bundle = intent.getExtras();
                // The edited model is wrapped in a one-element list because updateTracks takes a
                // list.
                HDTrackModel model = bundle.getParcelable("TrackModel");
                ArrayList<HDTrackModel> list = new ArrayList<>();
                list.add(model);
                HDApplication.getInstance().getDatabaseHelper();
                TrackDao.updateTracks(list, new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> list) {
                        if (error == null) {
                            Toast.makeText(AllMyMusicActivity.this, R.string.update_successfully, Toast.LENGTH_SHORT).show();
                            // Re-querying every track puts the edited title in its place and in
                            // its section.
                            reloadTracks();
                        }
                    }
                });
            } else if (intent.getAction().compareTo(ListenerTags.trackDeleteFromAllMyMusicTag) == 0) {
                // A missing extra gives -1. The id is written onto the stored track before it is
                // deleted.
                final long selectedTrackId = intent.getLongExtra("TrackID", -1);
                // With no track chosen since the activity was created, the delete broadcast is
                // ignored.
                if (selectedTrack != null) {
                    ArrayList<HDTrackModel> tracksToDelete = new ArrayList<>();
                    selectedTrack.setId(selectedTrackId);
                    tracksToDelete.add(selectedTrack);
                    HDApplication.getInstance().getDatabaseHelper();
                    TrackDao.deleteTracks(tracksToDelete, new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> list) {
                            if (error == null) {
                                Toast.makeText(AllMyMusicActivity.this, "Delete successfully", Toast.LENGTH_SHORT).show();
                                // Computed before the removal so that the deleted track's own
                                // section is still counted.
                                int sectionIndex = computeSectionIndex();
                                tracks.remove(selectedTrack);
                                // The wrapper position is the header count plus the position given
                                // to handleTrackAction. Rows from there on are refreshed so their
                                // bindings shift up.
                                sectionAdapter.notifyItemRemoved(sectionIndex + selectedPosition);
                                // Refreshes the rows after the removed one so their bindings move
                                // up one place.
                                if (tracks.size() > 0) {
                                    sectionAdapter.notifyItemRangeChanged(sectionIndex + selectedPosition, tracks.size());
                                }
                                // The section headers are rebuilt for the shorter list.
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Number of section headers up to and including the selected track's section
                        private int computeSectionIndex() {
                            ArrayList<String> mSectionArray = new ArrayList<>();
                            int length = tracks.size();
                            for (int i = 0; i < length; i++) {
                                // The section is the title's first character, upper-cased. Every
                                // non-letter, and an empty title, shares the "#" section.
                                String section = tracks.get(i).getTitle().isEmpty() ? "#" : String.valueOf(tracks.get(i).getTitle().charAt(0)).toUpperCase();
                                // Sections are listed in the order their first track appears in
                                // tracks.
                                if (Character.isLetter(section.charAt(0))) {
                                    if (!mSectionArray.contains(section)) {
                                        mSectionArray.add(section);
                                    }
                                } else {
                                    if (!mSectionArray.contains("#")) {
                                        mSectionArray.add("#");
                                    }
                                }
                            }

                            Object[] objectArray = mSectionArray.toArray();
                            String[] sectionArray = new String[mSectionArray.size()];
                            for (int i = 0; i < sectionArray.length; i++) {
                                sectionArray[i] = (String) objectArray[i];
                            }

                            int pos = -1;
                            for (int i = 0; i < mSectionArray.size(); i++) {
                                // Appending "#" keeps charAt(0) valid for an empty or blank title.
                                // An empty title gives "#", which is not a letter, so pos becomes
                                // 0.
                                char firstChar = (selectedTrack.getTitle().trim() + "#").charAt(0);
                                if (!Character.isLetter(firstChar)) {
                                    pos = 0;
                                    break;
                                }
                                // Example: sections ["#", "A", "B"] and title "Beat" give pos 2,
                                // so the method returns 3.
                                // Sections are upper case, so the title is too ("beat" is in "B").
                                if (selectedTrack.getTitle().toUpperCase().startsWith(mSectionArray.get(i))) {
                                    pos = i;
                                    break;
                                }
                            }
                            // If no section matches, or tracks is empty, pos stays -1 and the
                            // method returns 0.
                            pos = pos + 1;
                            return pos;
                        }
                    });
                }
            }
        }
    };

    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            sections.clear();
            ArrayList<String> mSectionArray = new ArrayList<>();
            int length = tracks.size();
            for (int i = 0; i < length; i++) {
                // Each section stores the index of the first track with that letter. For the
                // titles "apple", "Avocado", "7 Rings" and "banana" the sections are (0, "A"), (2,
                // "#") and (3, "B").
                String section = tracks.get(i).getTitle().isEmpty() ? "#" : String.valueOf(tracks.get(i).getTitle().charAt(0)).toUpperCase();
                if (Character.isLetter(section.charAt(0))) {
                    if (!mSectionArray.contains(section)) {
                        sections.add(new SectionHeaderAdapter.Section(i, section));
                        mSectionArray.add(section);
                    }
                } else {
                    if (!mSectionArray.contains("#")) {
                        sections.add(new SectionHeaderAdapter.Section(i, "#"));
                        mSectionArray.add("#");
                    }
                }
            }
            // With an empty list, setSections is not called and the wrapper keeps its previous
            // sections.
            if (sections != null && sections.size() > 0) {
                sectionAdapter.setSections(sections.toArray(new SectionHeaderAdapter.Section[sections.size()]));
            }
            // The no-result view shows whenever the list is empty, whether from a search or from
            // an empty library.
            if (tracks.size() <= 0) {
                noResultText.setText(getResources().getString(R.string.no_result));
                noResultLayout.setVisibility(View.VISIBLE);
            } else {
                noResultLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Balances the registration in onCreate so the adapter no longer calls into this destroyed
        // activity.
        adapter.unregisterAdapterDataObserver(dataObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made by other screens.
        reloadTracks();
        // Ads are requested again only when the adapter has an ad manager that is not yet ready.
        if (adapter.nativeAdManager != null && !adapter.nativeAdManager.adReady) {
            adapter.nativeAdManager.requestAds();
        }

        if (searchView.getQuery().length() > 0) {
            // Clearing with submit also fires onQueryTextChange, which schedules a filter with an
            // empty query.
            searchView.setQuery("", true);
        }

        // The tracker is created once and reused on each later resume.
        if (screenTracker == null) {
            screenTracker = new ScreenTracker(this);
        }
        screenTracker.trackScreen(this);
    }

    private void reloadTracks() {
        // Refresh track list, just in case something is changed
        HDApplication.getInstance().getDatabaseHelper();
        TrackDao.queryAllByTitle(new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> list) {
                // On error the current list is kept, and only the library or welcome view is
                // switched.
                if (error != null) {
                    if (tracks.size() > 0) {
                        swipeView.setVisibility(View.VISIBLE);
                        emptyLibraryLayout.setVisibility(View.GONE);
                    } else {
                        swipeView.setVisibility(View.GONE);
                        emptyTitleView.setText(getResources().getString(R.string.welcome, getResources().getString(R.string.app_name)));
                        emptyLibraryLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The contents are replaced in place, so the adapter's list reference stays
                    // valid. notifyDataSetChanged then triggers the section rebuild.
                    tracks.clear();
                    for (Object item : list) {
                        tracks.add((HDTrackModel) item);
                    }
                    adapter.notifyDataSetChanged();
                    if (tracks.size() > 0) {
                        swipeView.setVisibility(View.VISIBLE);
                        emptyLibraryLayout.setVisibility(View.GONE);
                    } else {
                        swipeView.setVisibility(View.GONE);
                        // The welcome title is formatted with the app name.
                        emptyTitleView.setText(getResources().getString(R.string.welcome, getResources().getString(R.string.app_name)));
                        emptyLibraryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Stores the track and its position for the delete broadcast that comes back later. Action
     * codes are 23 (delete), 21 (add to playlist) and 22 (edit); any other code only updates the
     * stored fields.
     */
    public final void handleTrackAction(int action, HDTrackModel selectedTrack, int position) {
        this.selectedTrack = selectedTrack;
        this.selectedPosition = position;
        DeleteTrackSheet deleteTrackSheet;
        Bundle bundle;
        switch (action) {
            case 23: // delete track
                deleteTrackSheet = new DeleteTrackSheet();
                bundle = new Bundle();
                // The sender tag is the same delete action this activity's receiver listens for.
                bundle.putLong("DeleteTrackId", this.selectedTrack.getId());
                bundle.putString("SenderName", ListenerTags.trackDeleteFromAllMyMusicTag);
                deleteTrackSheet.setArguments(bundle);
                ActionSheetLauncher.launch(getApplicationContext(), deleteTrackSheet);
                break;
            case 21: // add track to playlist
                final SongImportSheet sheet = new SongImportSheet();
                // A cache hit opens the sheet right away with the whole cache, without a database
                // query.
                if (playlistCache.containsKey(this.selectedTrack.getTrackId())) {
                    sheet.playlistItems = playlistCache;
                    ActionSheetLauncher.launch(getApplicationContext(), sheet, this.selectedTrack);
                } else {
                    HDApplication.getInstance().getDatabaseHelper();
                    PlaylistDetailManager.queryDetailsForTrack(this.selectedTrack.getId(), new ResultCallback() {
                        @Override
                        public void onResult(Error error, ArrayList<Object> list) {
                            // On error no sheet is launched.
                            if (error == null) {
                                ArrayList<HDPlaylistDetailItem> detailList = new ArrayList<>();
                                // The raw cast retypes the result list. Any element that is not an
                                // HDPlaylistDetailItem throws ClassCastException here.
                                for (HDPlaylistDetailItem item : (ArrayList<HDPlaylistDetailItem>) (ArrayList) list) {
                                    detailList.add(item);
                                }
                                playlistCache.put(AllMyMusicActivity.this.selectedTrack.getTrackId(), detailList);
                                sheet.playlistItems = playlistCache;
                                sheet.listener = new ItemSelectListener() {
                                    @Override
                                    public void onItemSelected(int pos, HDModel item) {
                                        if (item != null && item instanceof HDTrackModel) {
                                            // Choosing a track item drops that track's cache
                                            // entry, so the next request queries the database
                                            // again.
                                            playlistCache.remove(AllMyMusicActivity.this.selectedTrack.getTrackId());
                                        }
                                    }
                                };
                                ActionSheetLauncher.launch(getApplicationContext(), sheet, AllMyMusicActivity.this.selectedTrack);
                            }
                        }
                    });
                }
                break;
            case 22: // edit track
                Intent intent = new Intent(this, TrackEditActivity.class);
                // The edit screen gets the whole model and the edit tag, which matches the edit
                // action this activity's receiver listens for.
                intent.putExtra("EditHDTrackModel", this.selectedTrack);
                intent.putExtra("SenderName", ListenerTags.trackEditFromAllMyMusicTag);
                startActivity(intent);
                break;
        }
    }
}
