package com.milelia.musicplayer.streamplayer.cache;

/**
 * Track search: the results page for a query, or a continuation page. YouTubeSearchRequest is the
 * playlist variant.
 */
public final class SearchRequest extends PageRequest {
    public SearchRequest(String query, String url) {
        super("https://www.youtube.com/results?search_query=", query, url);
    }
}
