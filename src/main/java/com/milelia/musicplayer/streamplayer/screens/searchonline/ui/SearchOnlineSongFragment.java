/*
 * Shows paged online track search results in a list and marks which results are already saved in
 * playlists. The list footer's load-more and retry hooks, wired in onCreateView, both call search,
 * which asks for the first page when no result is held and otherwise for the next-page URL of the
 * last result. Each loaded page is appended to the tracks list and the adapter is refreshed. The
 * database is then asked which loaded tracks sit in playlists, so that their saved flag and id can
 * be set. onCreate must run before onCreateView and search, since it builds the loader and
 * adapters they use.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.cache.CachingHttpClient;
import com.milelia.musicplayer.streamplayer.cache.SearchRequest;
import com.milelia.musicplayer.streamplayer.cache.SearchResultParser;
import com.milelia.musicplayer.streamplayer.exception.RequestException;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.TrackSearchAdapter;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.adapter.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchOnlineSongFragment extends Fragment {

    /**
     * Track id mapped to the playlist entries that hold that track, as returned by the saved-state
     * query; it is handed to the adapter only once it covers every loaded track.
     */
    HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistDetails = new HashMap<>();
    /**
     * Query used for every page request; set from the SEARCH_QUERY argument and replaced on each
     * search call.
     */
    String searchQuery = "";
    TrackSearchAdapter trackAdapter = null;
    RecyclerWrapperAdapter wrapperAdapter;
    RelativeLayout rootLayout;
    private LinearLayout noResultLayout;
    private TextView noResultText;
    /**
     * Every track loaded so far across all pages, in page order; it is cleared only when a first
     * page arrives.
     */
    ArrayList<HDTrackModel> tracks = new ArrayList<>();
    private RecyclerView resultsList;
    private CachingHttpClient searchLoader;

    /**
     * Last page parsed; null means no page has loaded yet, which makes the next request a
     * first-page one.
     */
    SearchResultParser.TrackResult lastResult;
    // The DB keeps its callback only weakly: held here while the saved-state query runs.
    private ResultCallback savedStateCallback;

    public SearchOnlineSongFragment() {
        // Required empty public constructor
    }

    /**
     * Requests one page for query. It returns at once while a load is in flight, and also once the
     * held page has no next-page URL, so after the last page every later call does nothing,
     * whatever the query.
     */
    public void search(String query) {
        searchQuery = query;
        if (searchLoader.isBusy() || (lastResult != null && lastResult.nextPageUrl == null)) {
            return;
        }
        noResultLayout.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        wrapperAdapter.setLoading(true);
        // A held result means this call fetches a later page: after a first page that carries a
        // next URL, the request sends that URL instead of null.
        final boolean isLoadMore = lastResult != null;
        SearchRequest searchRequest = new SearchRequest(searchQuery, isLoadMore
                ? lastResult.nextPageUrl : null);
        // The answer arrives in onLoaded, where result is cast to a track page only when error is
        // null.
        searchLoader.loadWithCache(searchRequest, new SearchResultParser(HDApplication.getInstance()
                        .getApplicationContext(), 0),
                1000f, new CachingHttpClient.LoadCallback() {
                    @Override
                    public void onLoaded(CachingHttpClient client, Exception error, Object result) {
                        // The answer is dropped when the fragment is no longer added, since the
                        // code below uses resources and views, or when the error message reads
                        // canceled in any letter case.
                        if (!isAdded() || (error != null && "Canceled".equalsIgnoreCase(error.getLocalizedMessage()))) {
                            return;
                        }
                        wrapperAdapter.setLoading(false);
                        if (error == null) {
                            SearchResultParser.TrackResult trackResult = (SearchResultParser.TrackResult) result;
                            // Only the first page replaces the list; later pages are appended
                            // after the tracks already shown.
                            if (lastResult == null) {
                                tracks.clear();
                            }
                            lastResult = trackResult;
                            for (HDTrackModel track : lastResult.tracks) {
                                tracks.add(track);
                            }
                            // When no track has been loaded at all, the list is swapped for the
                            // no-result message.
                            if (tracks.size() == 0){
                                noResultText.setText(getResources().getString(R.string.no_result_found));
                                noResultLayout.setVisibility(View.VISIBLE);
                                resultsList.setVisibility(View.GONE);
                            }
                            trackAdapter.notifyDataSetChanged();
                            //Check if MP3 Online tracks are saved or not
                            HDApplication.getInstance().getDatabaseHelper().playlistDetailManager.checkTracksInPlaylists(tracks, savedStateCallback = new ResultCallback() {
                                @Override
                                public void onResult(Error error, ArrayList<Object> result) {
                                    if (error == null && result != null) {
                                        //noinspection unchecked
                                        playlistDetails = (HashMap<String, ArrayList<HDPlaylistDetailItem>>) result.get(0);
                                        // Flags are applied only when the map has one key per
                                        // loaded track; otherwise the earlier flags and the
                                        // adapter's map stay as they were.
                                        if (playlistDetails.size() == tracks.size()) {

                                            // set button state
                                            for (int i = 0; i < tracks.size(); i++) {
                                                ArrayList<HDPlaylistDetailItem> playlist = playlistDetails.get
                                                        (tracks.get(i).getTrackId());
                                                if (playlist == null) {
                                                    tracks.get(i).saved = false;
                                                } else {
                                                    tracks.get(i).saved = true;
                                                    // A saved track takes the track row id of its first
                                                    // matching entry as its own id.
                                                    tracks.get(i).setId(playlist.get(0).trackId);
                                                }
                                            }
                                            trackAdapter.notifyDataSetChanged();
                                            //If there's any MP3Online Track saved, update online track adapter to change button state
                                            trackAdapter.playlistItems = playlistDetails;
                                        }
                                    }
                                }
                            });
                        } else {
                            // A request failure before any page has loaded shows the no-network
                            // message, and any other first-page error shows no results; errors on
                            // later pages only stop the loading state and keep the list.
                            if (error instanceof RequestException && lastResult == null) {
                                noResultText.setText(getResources().getString(R.string.no_internet_network));
                                noResultLayout.setVisibility(View.VISIBLE);
                                resultsList.setVisibility(View.GONE);
                            } else if (lastResult == null) {
                                noResultText.setText(getResources().getString(R.string.no_result_found));
                                noResultLayout.setVisibility(View.VISIBLE);
                                resultsList.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader and both adapters are built once per fragment instance; onCreateView and
        // search use them, so they must exist before the view is made.
        Bundle bundleArgument = getArguments();
        if (bundleArgument != null) {
            // Without arguments the query stays empty.
            searchQuery = bundleArgument.getString("SEARCH_QUERY");
        }

        // init the search loader.
        searchLoader = new CachingHttpClient(getContext());

        //Init track result adapter
        trackAdapter = new TrackSearchAdapter(HDApplication.getInstance().getApplicationContext(),
                tracks);

        // Init wrapper
        wrapperAdapter = new RecyclerWrapperAdapter(trackAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_online_song_tab_fragment, container, false);
        rootLayout = view.findViewById(R.id.rlRootLayout);
        noResultLayout = view.findViewById(R.id.llNoResult);
        noResultText = view.findViewById(R.id.txtTitleNoResult);
        resultsList = view.findViewById(R.id.rvPlaylistDetail);
        // The footer asks for the first page (the preset query) and each next page.
        wrapperAdapter.loadMoreListener = new RecyclerWrapperAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                search(searchQuery);
            }
        };
        // Retry repeats the same page request, since a failed load leaves lastResult unchanged.
        wrapperAdapter.retryListener = new RecyclerWrapperAdapter.RetryListener() {
            @Override
            public void onRetry() {
                search(searchQuery);
            }
        };
        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are spaced by 28 dp converted to pixels for this screen.
        resultsList.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(28, getContext())));
        // The list shows the wrapper, whose loading state search toggles, around the track
        // adapter.
        resultsList.setAdapter(wrapperAdapter);
        return view;
    }
}
