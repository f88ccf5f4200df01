/*
 * Plain holder that pairs a menu item id, icon resource and label with a runnable action, all
 * stored as given.
 */
package com.milelia.musicplayer.streamplayer.screens.menu;

public final class MenuEntry {
    public interface MenuAction {
        void run();
    }

    public int itemId;
    public int iconRes;
    public String label;
    public MenuAction action;

    public MenuEntry(int id, int iconRes, String label, MenuAction action) {
        itemId = id;
        this.iconRes = iconRes;
        this.label = label;
        this.action = action;
    }
}
