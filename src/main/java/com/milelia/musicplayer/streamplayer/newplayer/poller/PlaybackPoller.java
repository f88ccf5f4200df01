/*
 * Turns a PlaylistManager's state into change callbacks for registered controller-package
 * PlaybackController objects. Queue changes are pushed: the engine calls engineListener, which
 * hands each listener the upcoming tracks. Everything else is polled. A one-thread scheduler fires
 * every 100 ms and posts a task to the main looper. That task compares shuffle mode, repeat mode,
 * engine state, current track, position and duration with the last values seen, and calls only the
 * matching listener methods. Every notify loop walks a copy of listeners and drops entries that
 * are null or have no listener.
 */
package com.milelia.musicplayer.streamplayer.newplayer.poller;

import android.os.Handler;
import android.os.Looper;

import com.milelia.musicplayer.streamplayer.newplayer.controller.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playlist.PlaylistManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PlaybackPoller {
    /**
     * An entry whose listener is null is removed only when some later notification walks the list,
     * not when it is added.
     */
    public ArrayList<PlaybackController> listeners;
    PlaylistManager engine;
    public final ScheduledExecutorService scheduler;
    private PlaylistManager.PlaylistListener engineListener;
    long lastDuration;
    MediaModel lastModel;
    long lastPosition;
    int lastRepeatMode;
    int lastShuffleMode;
    int lastState;

    public PlaybackPoller(PlaylistManager playlistEngine) {
        engineListener = new PlaylistManager.PlaylistListener() {
            public final void onQueueChanged() {
                // Iterating a copy lets the loop remove stale entries from listeners without a
                // ConcurrentModificationException.
                for (PlaybackController next : new ArrayList<>(listeners)) {
                    if (next == null || next.listener == null) {
                        listeners.remove(next);
                    } else {
                        next.listener.onPlaylistChanged(engine.getUpcomingTracks());
                    }
                }
            }
        };
        // -1 and null mark values not yet seen, so the first tick reports any state or progress
        // value other than -1.
        lastDuration = -1;
        lastModel = null;
        lastPosition = -1;
        lastRepeatMode = -1;
        lastShuffleMode = -1;
        lastState = -1;
        listeners = new ArrayList<>();
        scheduler = Executors.newScheduledThreadPool(1);
        engine = playlistEngine;
        engine.listeners.add(engineListener);
        // Every 100 ms, compare the engine's state on the main thread and notify listeners of changes.
        scheduler.scheduleAtFixedRate(new Runnable() {
            public final void run() {
                // The scheduler thread only enqueues, so engine reads, the last-value fields and
                // all listener calls happen on the main thread. If the main thread stalls, posted
                // ticks queue up behind it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public final void run() {
                        boolean notified = false;

                        int shuffleMode = engine.shuffleMode;
                        int repeatMode = engine.repeatMode;
                        int state = engine.getEngineState();
                        // All three fields are compared before anyone is notified, so one tick
                        // sends at most one onPlaybackStateChanged even when several fields changed.
                        if (shuffleMode != lastShuffleMode) {
                            notified = true;
                            lastShuffleMode = shuffleMode;
                        }
                        if (repeatMode != lastRepeatMode) {
                            notified = true;
                            lastRepeatMode = repeatMode;
                        }
                        if (state != lastState) {
                            notified = true;
                            lastState = state;
                        }
                        if (notified) {
                            for (PlaybackController next : new ArrayList<>(listeners)) {
                                if (next == null || next.listener == null) {
                                    listeners.remove(next);
                                } else {
                                    // Re-reads the engine state instead of passing the captured
                                    // value, so a shuffle-only or repeat-only change is also
                                    // reported as a state callback carrying the current state.
                                    next.listener.onPlaybackStateChanged(engine.getEngineState());
                                }
                            }
                        }
                        MediaModel currentTrack = engine.getCurrentTrack();
                        // Compares by reference, so a new MediaModel with identical fields still
                        // counts as a change. A null track neither notifies nor clears lastModel,
                        // so the sequence A, null, A sends no second onTrackChanged.
                        if (currentTrack != null && currentTrack != lastModel) {
                            lastModel = currentTrack;
                            notifyModelChanged();
                        }
                        long position = engine.getPosition();
                        long duration = engine.getDuration();
                        boolean progressChanged = false;

                        if (position != lastPosition) {
                            lastPosition = position;
                            progressChanged = true;
                        }
                        if (duration != lastDuration) {
                            lastDuration = duration;
                            progressChanged = true;
                        }
                        // Example: position 5000 to 5100 with duration 200000 unchanged sends one
                        // onProgressChanged(5100, 200000). Position and duration both changing in
                        // one tick still sends just one.
                        if (progressChanged) {
                            notifyProgressChanged();
                        }
                    }
                });
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    final void notifyModelChanged() {
        for (PlaybackController next : new ArrayList<>(listeners)) {
            if (next == null || next.listener == null) {
                listeners.remove(next);
            } else {
                next.listener.onTrackChanged(engine.getCurrentTrack());
            }
        }
    }

    final void notifyProgressChanged() {
        for (PlaybackController next : new ArrayList<>(listeners)) {
            if (next == null || next.listener == null) {
                listeners.remove(next);
            } else {
                next.listener.onProgressChanged(engine.getPosition(), engine.getDuration());
            }
        }
    }
}
