/*
 * Runs a sleep countdown that writes each tick's remaining time into the shared manager before
 * passing it to the screen's callback, so manager and screen see the same value.
 */
package com.milelia.musicplayer.streamplayer.screens.sleeptimer.helper;

import android.os.CountDownTimer;

import com.milelia.musicplayer.streamplayer.screens.sleeptimer.callback.SleepTimerCallback;

/**
 * Ticks every second like start's timer, but it does not set running; the caller must.
 */
public final class SleepTimerCountDown extends CountDownTimer {

    final SleepTimerManager manager;
    final SleepTimerCallback callback;

    public SleepTimerCountDown(SleepTimerManager manager, long millis, SleepTimerCallback callback) {
        super(millis, 1000L);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Storing the time here is what lets a paused countdown resume from the same point.
        manager.remainingMillis = millisUntilFinished;
        callback.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        // The manager is left as it is here; resetting it is up to the callback.
        callback.onFinish();
    }
}
