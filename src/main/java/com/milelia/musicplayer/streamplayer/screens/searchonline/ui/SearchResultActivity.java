/*
 * Shows search results in two tabs, songs and playlists, each a fragment in a ViewPager, for a
 * query taken from a search or view intent. parseIntent reads the query, prepends it to the
 * comma-joined "RECENT_SEARCH" preference and sets the query field. Tab selection, query
 * submission and new intents all go through loadResults. For the visible tab only, loadResults
 * resets that fragment's paging state and lists and calls its search() when the fragment's stored
 * query differs from the activity's. The activity reaches directly into both fragments' public
 * fields and adapters, so those fields are part of this contract.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.PlaylistAdapter;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.SearchPagerAdapter;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.TrackSearchAdapter;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

import java.util.Random;

// Activity quản lí search trong tab
public class SearchResultActivity extends BaseActivity {

    // tabs
    private TabLayout tabLayout;
    /**
     * Paged together with tabLayout in both directions: the page listener moves the tab selection,
     * and tab selection moves the page.
     */
    private ViewPager viewPager;

    // adapter
    private SearchPagerAdapter pagerAdapter;

    // search view
    private SearchManager searchManager;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    // tabs
    private SearchOnlineSongFragment songsFragment;
    private PlaylistSearchFragment playlistFragment;

    /**
     * Decides which fragment loadResults refreshes; set only by the tab listener.
     */
    private int tabPosition = 0; // 0: songs, 1: playlists
    /**
     * Current query, set by parseIntent and by submitting in the search field; it is compared with
     * each fragment's stored query.
     */
    private String query = "";

    private ScreenTracker screenTracker;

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

        setContentView(R.layout.activity_search_result);
        // random quang cao
        Random random = new Random();
        // nextInt(2) yields 0 or 1, so the interstitial is shown on about half of the creations.
        int n = random.nextInt(2);
        if (n == 1) {
            InterstitialAdManager.showInterstitial(this);
        }

        // init
        parseIntent(getIntent());
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // tab selection listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swiping the pager also reaches here through TabLayoutOnPageChangeListener, so a
                // tab's results load whether it is tapped or swiped to.
                tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
                loadResults(query);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setup viewpager
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Built before the fragments are added; the fragments are registered in the order songs,
        // then playlists.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());

        // An empty fragment manager means a fresh start; otherwise the activity is being recreated
        // and the restored fragments are reused so their results survive.
        if (getSupportFragmentManager().getFragments().size() == 0) {
            songsFragment = new SearchOnlineSongFragment();
            playlistFragment = new PlaylistSearchFragment();
        }else{
            // Relies on the restored fragments being at index 0 (songs) and index 1 (playlists);
            // any other fragment order would fail the casts.
            songsFragment = (SearchOnlineSongFragment) getSupportFragmentManager().getFragments().get(0);
            playlistFragment = (PlaylistSearchFragment) getSupportFragmentManager().getFragments().get(1);
        }
        // parseIntent has already run, so both fragments get the query from the launching intent
        // under "SEARCH_QUERY".
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_QUERY", query);
        pagerAdapter.addFragment(songsFragment, bundle);
        pagerAdapter.addFragment(playlistFragment,bundle);
        // Set after both fragments are added, so the pager sees two pages from the start.
        viewPager.setAdapter(pagerAdapter);

        HDApplication.getInstance().getInHouseManager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        // Submitting through the field also triggers onQueryTextSubmit and its loadResults; for
        // the playlist tab the following call then finds the query already stored and does
        // nothing.
        searchView.setQuery(query, true);
        searchView.clearFocus();
        loadResults(query);
    }

    // lấy query từ intent
    private void parseIntent(Intent intent) {
        try {
            String data = "";
            // A search action carries the text in the QUERY extra, while a view action carries it
            // as the data URI string.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                data = intent.getStringExtra(SearchManager.QUERY);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                data = intent.getDataString();
            }
            // Only non-blank queries are saved to the history and become the current query;
            // anything else leaves the query empty.
            if (data != null && data.trim().length() > 0) {
                // update recent searches
                String recentSearches = HDApplication.getInstance().getPrefs().getString("RECENT_SEARCH", "");
                if (recentSearches.trim().length() > 0) {
                    // The new query goes first, so with history "b,c" and query "a" the stored
                    // string becomes "a,b,c", and SearchFragment shows the newest three distinct
                    // entries.
                    recentSearches = data + "," + recentSearches;
                } else {
                    recentSearches = data;
                }
                HDApplication.getInstance().getPrefs().putString("RECENT_SEARCH", recentSearches);
                query = data;
                // Shares the accepted query through the same static value that SearchFragment
                // writes on stop.
                DeviceInfo.defaultText = query;
            } else {
                data = "";
                query = data;
            }
        } catch (Exception e) {
            // Any failure while reading the intent or the preferences falls back to an empty query
            // instead of ending the activity.
            query = "";
        }
    }

    // gọi lại fragmen tương ứng khi chuyển tab (neu tab hiện tại không query # search hiện tại)
    private void loadResults(String query) {
        // load data only if needed
        switch (tabPosition) {
            // Only the visible tab is loaded; the other tab catches up through onTabSelected when
            // it is chosen.
            case 0:
                // load song search results
                if (!this.query.equals(songsFragment.searchQuery)) {
                    // Clearing the held result makes the fragment's search() start again from the
                    // first page instead of continuing the old query's paging.
                    songsFragment.lastResult = null;
                    songsFragment.tracks.clear();
                    TrackSearchAdapter songAdapter = songsFragment.trackAdapter;
                    songAdapter.tracks.clear();
                    songAdapter.notifyDataSetChanged();
                    songsFragment.search(query);
                }
                break;
            case 1:
                // load playlist search results
                if (!this.query.equals(playlistFragment.query)) {
                    // A null response sends PlaylistSearchFragment.search() back to the first
                    // page; both the fragment's list and the adapter's list are emptied before the
                    // new request.
                    playlistFragment.response = null;
                    playlistFragment.playlists.clear();
                    PlaylistAdapter playlistAdapter = playlistFragment.playlistAdapter;
                    playlistAdapter.playlists.clear();
                    playlistAdapter.notifyDataSetChanged();
                    // Passes the method argument, while the comparison above uses the activity's
                    // query field; every caller here passes the field itself.
                    playlistFragment.search(query);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // Expanded straight away so the field shows the query without a tap.
        searchMenuItem.expandActionView();
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Links the field to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // gravity LEFT | CLIP_HORIZONTAL, on the layout params the Toolbar gave its expanded view
        ((Toolbar.LayoutParams) searchView.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CLIP_HORIZONTAL;
        // Lets the field grow to the whole toolbar width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not send its own
                // search intent and the query is loaded here in place.
                searchView.clearFocus();
                SearchResultActivity.this.query = query;
                loadResults(query);
                HDApplication.getInstance().getInHouseManager();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Fills in the launching query and submits it through the listener above.
        searchView.setQuery(query, true);
        searchView.clearFocus();

        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        magImage.setImageDrawable(null);
        magImage.setVisibility(View.GONE);

        final AutoCompleteTextView searchText = (AutoCompleteTextView) this.searchView.findViewById(R.id.search_src_text);
        final View dropDownAnchor = searchView.findViewById(searchText.getDropDownAnchor());
        ImageView closeImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Replaces the default clear icon with the app's own close icon.
        closeImage.setImageResource(R.drawable.ic_action_close);

        if (dropDownAnchor != null) {
            dropDownAnchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Get the anchor's location on screen
                    int[] loc = new int[2];
                    dropDownAnchor.getLocationOnScreen(loc);

                    searchText.getDropDownHorizontalOffset();

                    // drop down as wide as the display
                    Rect rect = new Rect();
                    getWindowManager().getDefaultDisplay().getRectSize(rect);


                    // The dropdown is as wide as the whole display, and the text is turned white
                    // again on each layout of the anchor.
                    searchText.setDropDownWidth(rect.width());
                    searchText.setTextColor(Color.WHITE);
                }
            });
        }
        // Returning true makes the menu show.
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the pager adapter's fragment list when the activity is destroyed.
        pagerAdapter.fragments.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HDApplication.getInstance().getInHouseManager();
    }
}
