/*
 * Receives the remaining time once a second and the end of a sleep countdown.
 */
package com.milelia.musicplayer.streamplayer.screens.sleeptimer.callback;

public interface SleepTimerCallback {
    void onTick(long millisUntilFinished);
    void onFinish();
}
