package com.milelia.musicplayer.streamplayer.listeners;

/**
 * Three checks a caller can combine before acting on playback.
 */
public interface ConditionChecker {
    boolean isReady();
    boolean isActive();
    /**
     * Takes both progress values so an implementation can compare them.
     */
    boolean isInRange(int progress, int secondaryProgress);
}
