/*
 * Contract for reporting a changed integer index to an implementer.
 */
package com.milelia.musicplayer.streamplayer.screens.callbacks;

public interface IndexListener {
    public void onIndexChanged(int index);
}
