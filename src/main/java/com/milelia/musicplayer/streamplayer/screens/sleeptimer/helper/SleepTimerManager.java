/*
 * Holds the app-wide sleep timer state: whether a countdown is running, the milliseconds it had
 * left at its last tick, and the timer itself. The fields are public and the screen also writes
 * them directly; start replaces the timer with a new one, and cancel stops it and clears the
 * state.
 */
package com.milelia.musicplayer.streamplayer.screens.sleeptimer.helper;

import android.os.CountDownTimer;

import com.milelia.musicplayer.streamplayer.screens.sleeptimer.callback.SleepTimerCallback;

public final class SleepTimerManager {

    public boolean running = false;
    public long remainingMillis = 0;
    public CountDownTimer timer;

    /**
     * An earlier timer held here is stopped first, so the old countdown stops ticking before the
     * new one starts.
     */
    public void start(long millis,final SleepTimerCallback callback) {
        running = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(millis, 1000) {  //tick 1 seconds so register changes screen value
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                callback.onTick(millisUntilFinished);
            }

            public void onFinish() {
                callback.onFinish();
            }
        }.start();
    }

    public void cancel() {
        running = false;
        // Zero remaining time marks the timer as idle rather than paused.
        remainingMillis = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
