package com.milelia.musicplayer.streamplayer.cache;

/**
 * The page of an online playlist, or its continuation page.
 */
public final class PlaylistRequest extends PageRequest {
    public PlaylistRequest(String playlistId, String url) {
        super("https://www.youtube.com/playlist?list=", playlistId, url);
    }
}
