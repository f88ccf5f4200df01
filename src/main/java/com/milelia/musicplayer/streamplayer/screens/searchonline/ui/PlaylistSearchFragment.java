/*
 * Shows the playlist results for one search query as a paged list, fetching each page through a
 * caching HTTP client. search() asks for the first page while no response is held, or for the next
 * page through the held response's nextPageUrl. The wrapper adapter's load-more callback calls
 * search() again for later pages. Each page's items are appended to the playlists list, which is
 * handed to the adapter, and failures on the first page swap the list for a message panel.
 * SearchResultActivity clears response and both lists before calling search() for a new query,
 * because a held response makes search() continue the old paging instead.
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
import com.milelia.musicplayer.streamplayer.cache.SearchResultParser;
import com.milelia.musicplayer.streamplayer.cache.YouTubeSearchRequest;
import com.milelia.musicplayer.streamplayer.exception.RequestException;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.adapters.PlaylistAdapter;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.milelia.musicplayer.streamplayer.utilities.SpacingDecoration;
import com.milelia.musicplayer.streamplayer.utilities.adapter.RecyclerWrapperAdapter;

import java.util.ArrayList;

// kết quả tim kiếm playlist
public final class PlaylistSearchFragment extends Fragment {

    // views
    private RelativeLayout rootLayout;
    /**
     * Shown while results or loading are visible, and hidden whenever noResultLayout is shown, so
     * only one of the two is ever visible.
     */
    private RecyclerView playlistRecyclerView;
    private LinearLayout noResultLayout;
    private TextView noResultTitle;

    // loaders
    private CachingHttpClient playlistLoader;

    // list
    ArrayList<HDPlaylistModel> playlists = new ArrayList<>();
    /**
     * Built in onCreate over the same playlists list; SearchResultActivity reaches into it
     * directly to clear its list when the query changes.
     */
    PlaylistAdapter playlistAdapter = null;
    /**
     * Wraps playlistAdapter so that setLoading can show a loading row and loadMoreListener can ask
     * for the next page.
     */
    private RecyclerWrapperAdapter recyclerAdapter;

    // states
    public SearchResultParser.PlaylistResult response;

    /**
     * Query of the current search, taken from the arguments or from the last search() call;
     * SearchResultActivity compares it with its own query to decide whether to restart, and
     * load-more reuses it.
     */
    String query = "";

    /**
     * Stores the query at once, before any result arrives, so a second loadResults with the same
     * query sees it as already running and does nothing.
     */
    public void search(String query) {
        this.query = query;
        // Runs only when no request is in flight and there is a page to fetch: with no response
        // this is the first page, with a response it needs a non-null nextPageUrl, so the last
        // page stops further requests.
        if (!playlistLoader.isBusy() && (this.response == null || this.response.nextPageUrl != null)) {
            noResultLayout.setVisibility(View.GONE);
            playlistRecyclerView.setVisibility(View.VISIBLE);
            recyclerAdapter.setLoading(true);
            // A null next-page URL asks for the first page of the query; a held response turns the
            // same request into a fetch of the following page.
            playlistLoader.loadWithCache(new YouTubeSearchRequest(query, this.response != null ? this.response.nextPageUrl : null), new SearchResultParser(HDApplication.getInstance().getApplicationContext(), 1), 1000.0F, new CachingHttpClient.LoadCallback() {
                @Override
                public void onLoaded(CachingHttpClient loader, Exception error, Object data) {
                    SearchResultParser.PlaylistResult response = (SearchResultParser.PlaylistResult) data;
                    // A detached fragment has no views or resources to update, and a "Canceled"
                    // error ends the request quietly, leaving the loading row as it was.
                    if (!isAdded() || (
                            error != null && "Canceled".equalsIgnoreCase(error.getLocalizedMessage()))) {
                        return;
                    }
                    // The loading row is cleared before the branches, so every other outcome hides
                    // it, including an error on a later page, which keeps the list already shown.
                    recyclerAdapter.setLoading(false);
                    if (error == null) {
                        // A null response means this is the first page, so any older items are
                        // dropped; later pages are only appended.
                        if (PlaylistSearchFragment.this.response == null) {
                            PlaylistSearchFragment.this.playlists.clear();
                        }
                        PlaylistSearchFragment.this.response = response;
                        for (HDPlaylistModel item : response.playlists) {
                            PlaylistSearchFragment.this.playlists.add(item);
                        }
                        // An empty list after a successful first page shows the "no result" panel
                        // instead of an empty list.
                        if (playlists.size() == 0 && PlaylistSearchFragment.this.getActivity() != null && PlaylistSearchFragment.this.isAdded()) {
                            PlaylistSearchFragment.this.noResultTitle.setText(getResources().getString(R.string.no_result_found));
                            noResultLayout.setVisibility(View.VISIBLE);
                            playlistRecyclerView.setVisibility(View.GONE);
                        }
                        playlistAdapter.notifyDataSetChanged();
                    } else if (error instanceof RequestException &&
                            PlaylistSearchFragment.this.response == null && PlaylistSearchFragment.this.getActivity() != null && PlaylistSearchFragment.this.isAdded()) {
                        // A RequestException on the first page is reported as a network problem;
                        // errors on later pages leave the existing results untouched.
                        PlaylistSearchFragment.this.noResultTitle.setText(getResources().getString(R.string.no_internet_network));
                        noResultLayout.setVisibility(View.VISIBLE);
                        playlistRecyclerView.setVisibility(View.GONE);
                    } else if (PlaylistSearchFragment.this.response == null && PlaylistSearchFragment.this.getActivity() != null && PlaylistSearchFragment.this.isAdded()) {
                        // Any other first-page error is shown as "no result".
                        PlaylistSearchFragment.this.noResultTitle.setText(getResources().getString(R.string.no_result_found));
                        noResultLayout.setVisibility(View.VISIBLE);
                        playlistRecyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host passes the query under "SEARCH_QUERY"; without arguments the query stays empty.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            query = bundle.getString("SEARCH_QUERY");
        }
        // Loader and adapters live on the fragment rather than its view, so results and paging
        // state survive a recreated view.
        playlistLoader = new CachingHttpClient(getContext());
        playlistAdapter = new PlaylistAdapter(this, playlists);
        recyclerAdapter = new RecyclerWrapperAdapter(playlistAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.search_online_playlist_tab_fragment, container, false);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rlRootLayout);
        noResultLayout = (LinearLayout) rootView.findViewById(R.id.llNoResult);
        noResultTitle = (TextView) rootView.findViewById(R.id.txtTitleNoResult);
        playlistRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvPlaylistDetail);
        // Reaching the end of the list requests the next page; search() ignores the call while
        // busy or after the last page.
        recyclerAdapter.loadMoreListener = new RecyclerWrapperAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                search(query);
            }
        };
        playlistRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing of 28dp converted to pixels for the current screen density.
        playlistRecyclerView.addItemDecoration(new SpacingDecoration(DimensionUtils.dpToPx(28, this.getContext())));
        playlistRecyclerView.setAdapter(recyclerAdapter);
        return rootView;
    }
}
