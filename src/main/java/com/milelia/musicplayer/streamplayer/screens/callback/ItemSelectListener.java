/*
 * Callback receiving an int viewTag together with the chosen HDModel item.
 */
package com.milelia.musicplayer.streamplayer.screens.callback;

import com.milelia.musicplayer.streamplayer.database.model.HDModel;

public interface ItemSelectListener {
    void onItemSelected(int viewTag, HDModel item);
}
