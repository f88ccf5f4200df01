package com.milelia.musicplayer.streamplayer.inhouse.analytics;

/**
 * Names of the in-house analytics events.
 */
public final class EventNames {
    /**
     * Logged when the app goes to the background some time after a track was played.
     */
    public static final String BACKGROUND_EVENT = "background_after_play";
}
