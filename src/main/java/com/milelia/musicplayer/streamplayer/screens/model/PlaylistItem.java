package com.milelia.musicplayer.streamplayer.screens.model;

/**
 * A playlist row. selected is true for one the import adapter shows dimmed and unpickable.
 */
public final class PlaylistItem {
    public long id;
    public String title;
    public boolean selected = false;

    public PlaylistItem(String title, long id) {
        this.title = title;
        this.id = id;
        this.selected = false;
    }
}
