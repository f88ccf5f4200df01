/*
 * Single-method callback: the callers here pass either an error with null data, or null with a
 * result list that may itself be null.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import java.util.ArrayList;

public interface ResultCallback {
    void onResult(Error error, ArrayList<Object> result);
}
