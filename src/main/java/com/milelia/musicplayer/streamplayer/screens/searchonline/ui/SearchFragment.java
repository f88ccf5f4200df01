/*
 * Runs the search landing screen: a list of countries read from a bundled JSON asset, the
 * recent-search history, and a toolbar search field. onCreate loads the countries and picks the
 * user's country from the SIM, then the locale, then "US", keeping that country apart from the
 * rest of the list. It also reads up to three recent queries from the "RECENT_SEARCH" preference,
 * a comma-joined string that SearchResultActivity prepends to. onCreateView binds both lists,
 * onActivityCreated installs the toolbar as the action bar, and onCreateOptionsMenu builds the
 * search field. Because the history can change while this screen is away, refreshRecentVisibility
 * rereads it on every resume and hides the whole section when it is empty.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.RecentSearchAdapter;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.ResultsAdapter;
import com.milelia.musicplayer.streamplayer.screens.searchonline.models.CountryPlaylist;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

// search online
public final class SearchFragment extends Fragment {

    // views
    private Toolbar toolbar;
    /**
     * Host activity, cast in onActivityCreated, so it is null until then and toolbar setup cannot
     * run earlier.
     */
    private AppCompatActivity activity;

    // search view
    private SearchManager searchManager;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private String query = "";

    // country search list
    private ArrayList<CountryPlaylist> countries = new ArrayList<>();
    private ResultsAdapter countryAdapter;
    /**
     * The user's country, removed from countries by selectCountry and passed to the adapter
     * separately; null when neither a matching code nor "US" is in the list.
     */
    private CountryPlaylist selectedCountry;
    /**
     * Upper-cased two-letter code from the SIM, or from the default locale when the SIM gives
     * none.
     */
    private String countryCode = "";

    // recent searches list
    private ArrayList<String> recentSearches = new ArrayList<>();
    private RecentSearchAdapter recentAdapter;
    private RecyclerView recentRecyclerView;
    private RelativeLayout clearRecentButton;
    private TextView recentTitle;

    /**
     * Created on first resume and reused afterwards.
     */
    private ScreenTracker screenTracker;

    // setup quoc gia cho mã quốc gia
    private CountryPlaylist selectCountry() {
        // Picks the user's country, removes it from countries so it is not listed twice, then
        // sorts what is left by name; for example, with SIM code "VN" and no "VN" entry, the "US"
        // entry is chosen instead.
        CountryPlaylist selectedCountry = null;

        // 1. attempt finding country based on sim / locale country code
        for (CountryPlaylist country : countries) {
            if (country.countryCode.equals(countryCode)) {
                selectedCountry = country;
                // Removing inside a for-each is only possible because the loop breaks straight
                // away; continuing to iterate after the removal would throw
                // ConcurrentModificationException.
                countries.remove(country);
                break;
            }
        }

        // 2. if not found - attempt finding country based on fallback to US
        if (selectedCountry == null) {
            // Fallback search for "US"; if that is missing too, the method returns null and the
            // whole list stays in the sorted part.
            for (CountryPlaylist country : countries) {
                if (selectedCountry == null && country.countryCode.equals("US")) {
                    selectedCountry = country;
                    countries.remove(country);
                    break;
                }

            }
        }

        // sort by country name
        Collections.sort(countries, new Comparator<CountryPlaylist>() {
            @Override
            public int compare(CountryPlaylist country1, CountryPlaylist country2) {
                // Plain String comparison, so the order is by character code and is
                // case-sensitive.
                return country1.countryName.compareTo(country2.countryName);
            }
        });

        // Null when no country matched; the adapter receives that null as is.
        return selectedCountry;
    }
    // lấy tối đa 3 từ khóa tìm kiếm gần đây (không trùng)
    private static ArrayList<String> loadRecentSearches() {
        // Reads the comma-joined history and returns at most three distinct entries in stored
        // order; for example, "a,b,a,c,d" gives [a, b, c].
        String recentSearches = HDApplication.getInstance().getPrefs().getString("RECENT_SEARCH", "");
        ArrayList<String> searches;
        // A missing or blank preference gives an empty list rather than a single empty entry.
        if (recentSearches.trim().length() > 0) {
            searches = new ArrayList<>();
            String[] recentSearchesArr = recentSearches.split(",");
            for (String item : recentSearchesArr) {
                // Duplicates are skipped before the size check, so repeated queries do not use up
                // the three slots.
                if (!searches.contains(item)) {
                    searches.add(item);
                }
                // The scan stops at three distinct entries, so older history in the string is
                // never read.
                if (searches.size() == 3) {
                    break;
                }
            }
        } else {
            searches = new ArrayList<>();
        }
        return searches;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load countries setup search country title
        try {
            // Country list from the bundled JSON asset, deserialized with Gson into
            // CountryPlaylist objects.
            countries = new Gson().fromJson(new InputStreamReader(getContext().getAssets().open("searchcountry.json")), new TypeToken<ArrayList<CountryPlaylist>>() {
            }.getType());
        } catch (IOException e) {
            // On a read failure countries keeps its initial empty list, so selectCountry finds
            // nothing and the adapter starts empty.
            e.printStackTrace();
        }
        TelephonyManager manager = (TelephonyManager) HDApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // SIM country codes come in lower case, so they are upper-cased to match the JSON codes
        // and the "US" literal.
        countryCode = manager.getSimCountryIso().toUpperCase();
        if (countryCode.isEmpty()) {
            // Devices without a SIM return an empty string here, so the locale's country is used
            // instead.
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        }
        // The selection must run before the adapter is built, because it removes the chosen
        // country from the list the adapter receives.
        selectedCountry = selectCountry();
        countryAdapter = new ResultsAdapter(getContext(), countries, selectedCountry);

        // setup recent search
        recentSearches = loadRecentSearches();
        // Holds the same recentSearches list that refreshRecentVisibility later refills in place.
        recentAdapter = new RecentSearchAdapter(getContext(), recentSearches);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_fragment, container, false);

        // toolbar
        setHasOptionsMenu(true);
        // setHasOptionsMenu above makes onCreateOptionsMenu run, and that is where this toolbar's
        // search view is built.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // search list
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSearch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip relayout of its own bounds when the adapter
        // content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(countryAdapter);

        // recent search list
        recentRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvRecentSearch);
        LinearLayoutManager recentlayoutManager = new LinearLayoutManager(getContext());
        recentRecyclerView.setLayoutManager(recentlayoutManager);
        recentRecyclerView.setHasFixedSize(true);
        recentRecyclerView.setAdapter(recentAdapter);
        recentTitle = (TextView) rootView.findViewById(R.id.tvTitleRecent);
        clearRecentButton = (RelativeLayout) rootView.findViewById(R.id.btnClearRecentSearch);
        clearRecentButton.setOnClickListener(new View.OnClickListener() {// click clear my search
            @Override
            public void onClick(View v) {
                // Writing an empty string makes loadRecentSearches return an empty list, and the
                // refresh then hides the whole recent section.
                HDApplication.getInstance().getPrefs().putString("RECENT_SEARCH", "");
                refreshRecentVisibility();
            }
        });

        // Called once the views exist, so the visibility checks act on real views rather than
        // nulls.
        refreshRecentVisibility();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup toolbar
        if (activity == null) {
            // Assumes the host is TabBarActivity; any other host would throw ClassCastException
            // here.
            activity = (TabBarActivity) getActivity();
        }
        if (toolbar != null) {
            // The toolbar is installed as the action bar and its title hidden, leaving room for
            // the expanded search field.
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops menu items added by the host or by other fragments, so only the search menu shows
        // while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // Expands the search item at once, so the field is open without a tap.
        searchMenuItem.expandActionView();
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Ties the field to the activity's searchable configuration, which decides where a
        // submitted query is sent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchFragment.this.query = query;
                // Returning false lets SearchView handle the submit itself and send its search
                // intent using the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Clearing focus keeps the keyboard from opening as soon as the menu is built.
        searchView.clearFocus();

        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // The drawable is removed and the view hidden, so the search icon takes no space inside
        // the field.
        magImage.setImageDrawable(null);
        magImage.setVisibility(View.GONE);

        final AutoCompleteTextView searchText = (AutoCompleteTextView) this.searchView.findViewById(R.id.search_src_text);
        // The suggestion dropdown is anchored to this view; on layouts without it, no width
        // adjustment is made.
        final View dropDownAnchor = searchView.findViewById(searchText.getDropDownAnchor());

        if (dropDownAnchor != null) {
            // Runs on each layout of the anchor, so the dropdown width is set again after rotation
            // or a resize.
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
                    getActivity().getWindowManager().getDefaultDisplay().getRectSize(rect);


                    // Width of the whole display in pixels, not of the search field.
                    searchText.setDropDownWidth(rect.width());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screenTracker == null) {
            // Created lazily because getContext() is only valid once the fragment is attached.
            screenTracker = new ScreenTracker(getContext());
        }
        screenTracker.trackScreen(getActivity(), this);

        // Rereads the history, which SearchResultActivity may have changed while this screen was
        // away.
        refreshRecentVisibility();
    }

    // cập nhật danh sách tìm kiếm gần đây và ẩn/hiện phần này
    private void refreshRecentVisibility() {
        // Cleared and refilled rather than replaced, so the list object handed to recentAdapter in
        // onCreate stays the one that is updated.
        recentSearches.clear();
        recentSearches.addAll(loadRecentSearches());
        // The title, clear button and list are hidden together; each null check covers calls made
        // before onCreateView has bound the views.
        if (recentSearches.size() <= 0) {
            if (recentTitle != null) {
                recentTitle.setVisibility(View.GONE);
            }
            if (clearRecentButton != null) {
                clearRecentButton.setVisibility(View.GONE);
            }
            if (recentRecyclerView != null) {
                recentRecyclerView.setVisibility(View.GONE);
            }
        } else {
            if (recentTitle != null) {
                // The adapter is notified and the section shown only once the views exist, that
                // is, when recentTitle is non-null.
                recentAdapter.notifyDataSetChanged();
                recentTitle.setVisibility(View.VISIBLE);
                if (clearRecentButton != null) {
                    clearRecentButton.setVisibility(View.VISIBLE);
                }
                if (recentRecyclerView != null) {
                    recentRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (searchView != null) {
            // Saves the text in the search field to a shared static value on stop;
            // SearchResultActivity writes the same value when it accepts a query.
            DeviceInfo.defaultText = searchView.getQuery().toString();
        }
    }
}
