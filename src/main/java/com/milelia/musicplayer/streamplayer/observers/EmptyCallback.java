package com.milelia.musicplayer.streamplayer.observers;

/**
 * Marker interface.
 */
public interface EmptyCallback {
}
