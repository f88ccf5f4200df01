/*
 * Callback given the int code of the option chosen in a sheet.
 */
package com.milelia.musicplayer.streamplayer.screens.callback;

public interface ActionListener {
    void onActionSelected(int action);
}
