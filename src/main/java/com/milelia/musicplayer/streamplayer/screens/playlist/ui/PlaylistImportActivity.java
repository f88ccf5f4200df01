/*
 * Lets the user choose library tracks to import into a playlist, then broadcasts the chosen tracks
 * under the action named by the "SenderName" extra. onCreate starts two database loads. The
 * playlist's current tracks go into playlistTracks, and all tracks from TrackDao by title go into
 * libraryTracks. Both lists are passed by reference to PlaylistImportAdapter and refilled in
 * place. That adapter is displayed through a SectionHeaderAdapter, and a data observer rebuilds
 * the letter sections and the no-result view whenever the adapter reports a full change. A search
 * bar, revealed by swiping, feeds a debounced filter that refills the adapter's track list, and
 * the import menu item is enabled once library tracks exist.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.adapter.SectionHeaderAdapter;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.ui.SwipeUpDownGestureView;
import com.milelia.musicplayer.streamplayer.screens.playlist.adapter.PlaylistImportAdapter;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class PlaylistImportActivity extends AppCompatActivity {

    //playlist_import_activity
    private long importPlaylistId;
    /**
     * Used as the action of the broadcast that carries the selected tracks back when import is
     * pressed.
     */
    private String senderName;
    private RecyclerView trackList;

    private RelativeLayout contentLayout;

    //title bar
    MenuItem importMenuItem = null;

    /**
     * Refilled in place by the playlist details callback and handed to the adapter together with
     * the library list, so it must not be reassigned.
     */
    private ArrayList<HDTrackModel> playlistTracks = new ArrayList<>();

    // All My Music Data
    ArrayList<HDTrackModel> libraryTracks = new ArrayList<>();

    // All My Music UI
    PlaylistImportAdapter playlistAdapter;
    /**
     * Hidden, and replaced by the empty-library layout, whenever the library load leaves
     * libraryTracks empty.
     */
    SwipeUpDownGestureView gestureView;
    private SearchView searchView;
    EditText searchEditText;
    RelativeLayout searchContainer;
    ImageView searchCloseButton;

    // All My Music Section
    SectionHeaderAdapter sectionAdapter;
    /**
     * Kept in a field so onDestroy can unregister the same observer instance that onCreate
     * registered.
     */
    RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Reused across rebuilds: cleared and refilled by the observer, then copied into an array for
     * the section adapter.
     */
    ArrayList<SectionHeaderAdapter.Section> sections;

    // No results & Playlist Empty
    LinearLayout libraryEmptyLayout;
    LinearLayout noResultLayout;
    TextView emptyTitleText;
    TextView noResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.playlist_import_activity);

        libraryEmptyLayout = findViewById(R.id.llLibraryEmpty);
        emptyTitleText = findViewById(R.id.tvEmptyScreenTitle);
        noResultLayout = findViewById(R.id.llNoResult);
        noResultText = findViewById(R.id.txtTitleNoResult);

        // Get the bundle object that was passed to this activity
        Bundle bundle = getIntent().getExtras();

        // get back the playlist id and the broadcast to answer to
        importPlaylistId = bundle.getLong("ImportPlaylistId");
        senderName = bundle.getString("SenderName");

        HDApplication.getInstance().getDatabaseHelper();
        HDApplication.getInstance().getDatabaseHelper();
        // The result replaces playlistTracks in place; on error the list keeps its previous
        // contents, which is empty on first load, and no adapter notification is sent either way.
        PlaylistDetailManager.queryPlaylistDetailsSorted(importPlaylistId, 4, new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> resultObj) {
                if (error == null) {
                    playlistTracks.clear();
                    for (Object track : resultObj) {
                        playlistTracks.add((HDTrackModel) track);
                    }
                }
            }
        });

        gestureView = findViewById(R.id.refreshLayout);

        contentLayout = this.findViewById(R.id.rlPlaylistImport);

        trackList = findViewById(R.id.rvPlaylistImportTrackList);
        trackList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Both lists are handed over by reference and are filled in place by the load callbacks.
        // Reassigning either field would disconnect it from the adapter.
        // The list shows it through the section adapter set below; attaching it here first would
        // detach it again and so unregister the observer that fills its title filter.
        playlistAdapter = new PlaylistImportAdapter(this, libraryTracks, playlistTracks);
        trackList.setItemAnimator(new SlideInLeftAnimator());

        searchView = findViewById(R.id.my_library_searchview);
        // Expands the search view so its text field is shown without tapping the search icon
        // first.
        searchView.setIconified(false);

        SearchView.SearchAutoComplete searchAutoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        searchAutoCompleteTextView.setHintTextColor(Color.WHITE);
        searchAutoCompleteTextView.setTextColor(Color.WHITE);

        searchCloseButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // The order matters: clearing the text fires onQueryTextChange, which enables this
                // button again, so disabling must come after the clear.
                searchCloseButton.setEnabled(false);
            }
        });
        // Starts disabled because the query is empty at launch.
        searchCloseButton.setEnabled(false);

        // This looks up the same search_src_text view as just above, so the colors set next
        // replace the white text and hint set there.
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.search_all_my_music));
        searchEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorControlEditText));
        searchEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorControlEditText));
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action only clears focus and hides the keyboard; filtering
                // is driven by onQueryTextChange, not by submitting.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchEditText.clearFocus();
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });

        //change the cursor color of all my music searchview
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Uses reflection to set the private TextView cursor-drawable field; if the field cannot
        // be found or set, the exception is ignored and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.edit_text_search_cursor);
        } catch (Exception e) {
        }

        searchEditText.clearFocus();
        searchView.setFocusable(true);

        // Bound to the main looper, so the delayed filter runs on the UI thread and can change the
        // adapter and views.
        final Handler handler = new Handler(this.getMainLooper());
        final Runnable searchRunnable = new Runnable() {

            @Override
            public void run() {
                // Runs on the main looper once typing pauses. It replaces the shown tracks with the
                // tracks at the positions the filter matches.
                PlaylistImportAdapter adapter = playlistAdapter;
                // With no search index on the adapter, the pending run changes nothing.
                if (adapter.searchIndex != null) {
                    ArrayList<Integer> matchedPositions = adapter.searchIndex.trackTitleIndex();
                    // The shown list is cleared and refilled in place, so the adapter keeps the
                    // same list object.
                    adapter.tracks.clear();
                    adapter.tracks.addAll(adapter.searchIndex.getTracksAt(matchedPositions));
                    // A full change notification, which also runs dataObserver and rebuilds the
                    // sections.
                    adapter.notifyDataSetChanged();
                }
            }
        };

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; the editor action listener
                // above already hides the keyboard.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (searchCloseButton != null)
                    searchCloseButton.setEnabled(true);
                // Only the trimmed query is stored, so " rock " and "rock" filter the same way.
                playlistAdapter.searchIndex.query = query.trim();
                // Debounce filtering while the user is typing
                handler.removeCallbacks(searchRunnable);
                // Every change cancels the pending run and schedules a new one. If "abc" is typed
                // with gaps under 300 ms, the filter runs once, 300 ms after the "c".
                handler.postDelayed(searchRunnable, 300L);
                return false;
            }
        });

        searchContainer = findViewById(R.id.rlParentSearchView);
        // End of searchBar

        HDApplication.getInstance().getDatabaseHelper();
        // Loads the library, ordered by title, into libraryTracks and updates the menu, the
        // adapter and the empty screen from the result.
        TrackDao.queryAllByTitle(new ResultCallback() {

            @Override
            public void onResult(Error error, ArrayList<Object> resultObj) {
                // On error the list is left unchanged, and only the visibility of the list or the
                // welcome screen is updated from its current size; neither the adapter nor the
                // menu is touched.
                if(error != null){
                    if (libraryTracks.size() > 0) {
                        gestureView.setVisibility(View.VISIBLE);
                        libraryEmptyLayout.setVisibility(View.GONE);
                    } else {
                        gestureView.setVisibility(View.GONE);
                        emptyTitleText.setText(getResources().getString(R.string.welcome, getResources().getString(R.string.app_name))); // welcome to APP name
                        libraryEmptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Cleared and refilled in place, because the adapter holds this same list
                    // object.
                    libraryTracks.clear();
                    for (Object track : resultObj) {
                        libraryTracks.add((HDTrackModel) track);
                    }

                    // The menu may not exist yet when this result arrives; in that case
                    // onCreateOptionsMenu reads the list size itself and enables the item.
                    if (libraryTracks.size() > 0 && importMenuItem != null) {
                        importMenuItem.setEnabled(true);
                    }
                    // Notifying the adapter runs any registered data observer, which rebuilds the
                    // sections from libraryTracks.
                    playlistAdapter.notifyDataSetChanged();

                    if (libraryTracks.size() > 0) {
                        gestureView.setVisibility(View.VISIBLE);
                        libraryEmptyLayout.setVisibility(View.GONE);
                    } else {
                        gestureView.setVisibility(View.GONE);
                        emptyTitleText.setText(getResources().getString(R.string.welcome, getResources().getString(R.string.app_name))); // welcome to APP name
                        libraryEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        sections = new ArrayList<>();
        sectionAdapter = new SectionHeaderAdapter(getApplicationContext(), playlistAdapter);
        // The recycler shows the section adapter, which wraps playlistAdapter.
        trackList.setAdapter(sectionAdapter);

        // Rebuilds the index sections on every full data change. Each upper-cased first letter
        // gets one section, at the first track that starts with it. Titles not starting with a
        // letter share a single "#" section. For example, "apple", "Avocado", "1999", "Banana"
        // give A at 0, # at 2 and B at 3. An empty title goes under "#" too.
        dataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                sections.clear();
                // Sections are computed from libraryTracks, and each Section keeps the index i of
                // its first track.
                int trackCount = libraryTracks.size();
                // Holds the labels already added, so each label gets a section only once, at its
                // first position.
                ArrayList<String> indexLetter = new ArrayList<String>();
                for (int i = 0; i < trackCount; i++) {

                    String title = libraryTracks.get(i).getTitle();
                    String letter = title.isEmpty() ? "#" : String.valueOf(title.charAt(0)).toUpperCase();

                    // Character.isLetter accepts letters beyond A to Z, so titles such as "Élan"
                    // or "Жизнь" get their own sections, not "#".
                    if (Character.isLetter(letter.charAt(0))) {

                        if (!indexLetter.contains(letter)) {

                            sections.add(new SectionHeaderAdapter.Section(i, letter));
                            indexLetter.add(letter);
                        }
                    } else {

                        if (!indexLetter.contains("#")) {

                            sections.add(new SectionHeaderAdapter.Section(i, "#"));
                            indexLetter.add("#");
                        }
                    }
                }

                // With no tracks, setSections is not called, so the section adapter keeps whatever
                // sections it was given before.
                if (sections != null && sections.size() > 0) {

                    // A correctly sized array lets toArray fill it directly.
                    SectionHeaderAdapter.Section[] dummy = new SectionHeaderAdapter.Section[sections.size()];
                    sectionAdapter.setSections(sections.toArray(dummy));
                }

                // libraryTracks is the shown list (the search refills it), so a search without a
                // match shows the no-result view.
                if (libraryTracks.size() > 0) {
                    noResultLayout.setVisibility(View.GONE);
                } else {
                    noResultText.setText(getResources().getString(R.string.no_result));
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        // Register an observer for library adapter to build section
        playlistAdapter.registerAdapterDataObserver(dataObserver);

        // This one params object is changed both here and on every swipe move, then set back on
        // the search container.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchContainer.getLayoutParams();

        // Swiping reveals or hides the search bar
        layoutParams.height = 0;
        gestureView.swipeListener = new SwipeUpDownGestureView.SwipeListener() {
            // Height at the start of the current swipe, so each move's offset is measured from
            // where the swipe began.
            int savedHeight = 0;

            @Override
            public void onSwipeStart() {
                savedHeight = layoutParams.height;
            }

            @Override
            public boolean onSwipeMove(float offset) {
                // Clamps the height between 0 and the searchView dimension. From a start of 0, an
                // offset of 50 gives 50 and an offset of -20 gives 0; if the dimension resolved to
                // 120 px, an offset of 200 would give 120.
                layoutParams.height = (int)Math.min(Math.max(0, savedHeight + offset), PlaylistImportActivity.this.getResources().getDimension(R.dimen.searchView));
                searchContainer.setLayoutParams(layoutParams);
                // Reports whether any part of the search bar is still open after this move.
                return layoutParams.height > 0;
            }
        };

        new ScreenTracker(this).trackScreen(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist_import_menu, menu);

        // Kept so the library callback can enable the item if the tracks finish loading after the
        // menu is created.
        importMenuItem = menu.findItem(R.id.playlist_import);

        // If library tracks is not empty, menu item should be enable
        // Otherwise, disable menu
        if (libraryTracks.size() > 0) {
            importMenuItem.setEnabled(true);
        } else {
            importMenuItem.setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.playlist_import) {
            // Import requires at least one selected track; otherwise a warning snackbar is shown
            // and the screen stays open.
            if (playlistAdapter.selectedTracks.size() > 0) {
                Intent intent = new Intent(senderName);
                Bundle bundle = new Bundle();
                // A local broadcast passes this same list object to receivers, so sending a clone
                // keeps the clear below from emptying the list they receive.
                bundle.putParcelableArrayList("CheckedTrackList", (ArrayList<? extends Parcelable>) playlistAdapter.selectedTracks.clone());
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                playlistAdapter.selectedTracks.clear();

                onBackPressed();
            } else {
                Snackbar importWarningBar = Snackbar.make(contentLayout, "Please select at least a song to import.", Snackbar.LENGTH_SHORT);

                View snackBarView = importWarningBar.getView();

                // Styles the snackbar with the primary color background and white text.
                snackBarView.setBackgroundResource(R.color.colorPrimary);

                TextView tvBarText = snackBarView.findViewById(R.id.snackbar_text);
                tvBarText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                importWarningBar.show();
            }
        } else {
            // Any other item, such as the up button, closes the screen without importing.
            onBackPressed();
        }

        return true;
    }

    /**
     * On each press outside the focused EditText's visible rectangle, focus is cleared and the
     * keyboard is hidden; the event still goes to super as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the observer that onCreate registered on playlistAdapter, using the instance
        // kept in the field.
        playlistAdapter.unregisterAdapterDataObserver(dataObserver);
    }
}
