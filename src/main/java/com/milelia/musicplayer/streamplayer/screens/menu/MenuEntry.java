package com.milelia.musicplayer.streamplayer.screens.menu;

/**
 * Fields are public and mutable; the constructor stores the given references without copying them.
 */
public final class MenuEntry {
    public interface MenuAction {
        void run();
    }

    public int itemId;
    public int count;
    public String label;
    public MenuAction action;

    public MenuEntry(int id, int count, String label, MenuAction act) {
        itemId = id;
        this.count = count;
        this.label = label;
        action = act;
    }
}
