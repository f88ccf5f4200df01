/*
 * Fetches completion suggestions for a search query by calling a remote suggestion endpoint
 * through one shared OkHttpClient that is created on first use. The call runs synchronously with
 * execute(), so it blocks the calling thread. The parsed strings come back in a fresh list and are
 * also copied into a static list, which each call clears first.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public final class SuggestionFetcher {

	private static List<String> suggestions = new ArrayList<>();

	private static OkHttpClient client;
	private static Call currentCall;

	public static List<String> fetchSuggestions(String query) {
		List<String> querySuggestions = new ArrayList<>();

		if (query != null) {
			query = query.toLowerCase();
		} else {
			// A null query returns an empty list and leaves the static list untouched.
			return querySuggestions;
		}

		suggestions.clear();

		String url = "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&hl=en&q=" + Uri.encode(query.trim());

		try {
			if (client == null) {
				client = new OkHttpClient();
			}

			Request request = new Request.Builder().url(url).build();

			// abort previous request
			if (SuggestionFetcher.currentCall != null) {
				if (SuggestionFetcher.currentCall.isExecuted()) {
					SuggestionFetcher.currentCall.cancel();
				}
			}

			SuggestionFetcher.currentCall = client.newCall(request);

			Response response = SuggestionFetcher.currentCall.execute();

			String result = response.body().string();

			JSONArray keywordObject = new JSONArray(result);

			// Index 1 of the top-level JSON array holds the suggestion strings.
			JSONArray extra = keywordObject.getJSONArray(1);

			for (int i = 0; i < extra.length(); i++) {
				querySuggestions.add(extra.getString(i));
				suggestions.add(extra.getString(i));
			}
		} catch (Exception err) {
			suggestions.clear();
		}
		return querySuggestions;
	}
}
