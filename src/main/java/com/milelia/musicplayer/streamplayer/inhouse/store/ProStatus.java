package com.milelia.musicplayer.streamplayer.inhouse.store;

import com.milelia.musicplayer.streamplayer.common.HDApplication;

/**
 * Whether this install is the pro (ad-free) version: the stored IsProVersion preference, or the
 * in-memory flag set after the online check.
 */
public final class ProStatus {

    public static final class Flags {
        public boolean isPro = false;
    }

    public final Flags flags = new Flags();

    public boolean isPro() {
        return flags.isPro || HDApplication.getInstance().getPrefs().getBoolean("IsProVersion", false);
    }
}
