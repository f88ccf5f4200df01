/*
 * Serves search suggestions as a ContentProvider. query matches the URI against a single pattern
 * and lowercases its last path segment as the keyword. It asks SuggestionFetcher for suggestions
 * and returns a MatrixCursor of those that contain the keyword. Insert, update, delete and getType
 * do nothing and return zero or null.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.searchonline.SuggestionFetcher;

public class SearchProvider extends ContentProvider {
    /**
     * Standard search-suggestion columns. Each row array fills them in this order: id, display
     * text, icon and intent data.
     */
    private static String[] columns = {"_id", "suggest_text_1", "suggest_icon_1", "suggest_intent_data"};
    /**
     * Unmatched URIs fall to the default case and get a null cursor.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is returned for URIs on this authority whose path is stores/search_suggest_query
        // followed by exactly one segment, where the asterisk matches any text.
        uriMatcher.addURI("canh.com.musistream.seachsuggestion", "stores/search_suggest_query/*", 1);
    }

    /**
     * No setup is needed, because the only state is the static matcher.
     */
    public boolean onCreate() {
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1:
                String lastSegment = uri.getLastPathSegment().toLowerCase();
                cursor = new MatrixCursor(columns);
                // A single array is reused for every row, because addRow copies its values into
                // the cursor.
                Object[] row = new Object[4];
                if (lastSegment != null) {
                    String keyword = lastSegment.toLowerCase();
                    int rowId = 0;
                    // Filters case-insensitively: for the keyword "love", a suggestion "Love
                    // Story" is kept and unrelated ones are dropped. rowId counts only kept rows,
                    // so the _id values run 0, 1, 2 with no gaps.
                    for (String suggestion : SuggestionFetcher.fetchSuggestions(keyword)) {
                        if (suggestion.toLowerCase().contains(keyword)) {
                            row[0] = String.valueOf(rowId);
                            row[1] = suggestion;
                            // The icon column holds a drawable resource id. The intent data column
                            // holds the suggestion text, so choosing a suggestion passes its text
                            // on.
                            row[2] = R.drawable.ic_search_gray_24dp;
                            row[3] = suggestion;
                            cursor.addRow(row);
                            rowId++;
                        }
                    }
                    break;
                }
                break;
            default:
                cursor = null;
                break;
        }
        return cursor;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
