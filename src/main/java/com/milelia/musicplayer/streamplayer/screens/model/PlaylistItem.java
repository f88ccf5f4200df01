package com.milelia.musicplayer.streamplayer.screens.model;

/**
 * A playlist row. alreadyAdded is true for one that already holds the track; the import adapter
 * shows it dimmed and unpickable.
 */
public final class PlaylistItem {
    public long id;
    public String title;
    public boolean alreadyAdded = false;

    public PlaylistItem(String title, long id) {
        this.title = title;
        this.id = id;
        this.alreadyAdded = false;
    }
}
