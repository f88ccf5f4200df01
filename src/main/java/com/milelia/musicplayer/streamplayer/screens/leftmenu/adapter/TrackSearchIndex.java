/*
 * Keeps its own list of tracks built from a source list and filters it by title against query.
 * trackTitleIndex returns the matching positions, and getTracksAt turns positions back into
 * tracks. Set query before calling trackTitleIndex, and pass getTracksAt only positions from the
 * current list, since setTracks replaces it.
 */
package com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter;

import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import java.util.ArrayList;

public final class TrackSearchIndex {
    public static String SEARCH_INDEXES_KEY = "searchIndexes";
    private ArrayList<HDTrackModel> tracks;
    public String query;

    public TrackSearchIndex(ArrayList<HDTrackModel> source) {
        tracks = new ArrayList<>();
        setTracks(source);
    }

    public final void setTracks(ArrayList<HDTrackModel> source) {
        // Clears first, so a second call replaces the tracks instead of appending to them. Each
        // entry is a new HDTrackModel built from the source one.
        tracks.clear();
        for (int i = 0; i < source.size(); i++) {
            tracks.add(new HDTrackModel(source.get(i)));
        }
    }

    public final ArrayList<HDTrackModel> getTracksAt(ArrayList<Integer> indexes) {
        ArrayList<HDTrackModel> result = new ArrayList<>();
        for (int i = 0; i < indexes.size(); i++) {
            result.add(new HDTrackModel(tracks.get(indexes.get(i))));
        }
        return result;
    }

    public final ArrayList<Integer> trackTitleIndex() {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            // A null or blank query keeps every position. Otherwise matching ignores case but
            // keeps the query's spaces, so " a" only matches titles with a space before the a.
            if (query != null && query.trim().length() != 0) {
                if (tracks.get(i).getTitle().toLowerCase().contains(query.toLowerCase())) {
                    positions.add(i);
                }
            } else {
                positions.add(i);
            }
        }
        return positions;
    }

    public final boolean hasTracks() {
        return tracks.size() > 0;
    }
}
