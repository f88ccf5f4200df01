package com.milelia.musicplayer.streamplayer.inhouse.model;

/**
 * The app's remote config: the object under plist.App in the plistV4 JSON, read with Gson.
 * Missing keys keep the defaults below.
 * <pre>
 * {"plist": {"App": {
 *     "settingMenu": {"badge": true},
 *     "inHouseNotice": false,
 *     "inHouseBanner": {"enabled": true, "imageUrl": "https://…", "clickUrl": "https://…"},
 *     "crossPromo": {"banner": {"enabled": true, "imageUrl": "https://…", "clickUrl": "https://…"}}
 * }}}
 * </pre>
 */
public final class AppInfo {
    public SettingMenu settingMenu = new SettingMenu();
    /**
     * An in-house notice is on: the tab bar marks the menu tab with a badge.
     */
    public boolean inHouseNotice = false;
    /**
     * The in-house banner shown in the tab bar's ad container; null for none.
     */
    public Banner inHouseBanner;
    /**
     * The promotion of another app shown in the library menu; null for none.
     */
    public CrossPromo crossPromo;

    public static final class SettingMenu {
        public boolean badge = false;

        /**
         * True when the settings entry of the app menu is to carry a badge.
         */
        public boolean hasBadge() {
            return badge;
        }
    }

    public static final class Banner {
        public boolean enabled = false;
        public String imageUrl;
        public String clickUrl;
    }

    public static final class CrossPromo {
        public Banner banner;
    }
}
