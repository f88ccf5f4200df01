package com.milelia.musicplayer.streamplayer.host;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part, not app code: a finger on the screen. Robolectric delivers no touches, and
 * performClick skips what lists and gesture detectors read from the motion events; this sends the
 * events of a tap or a swipe to a view group, at the place where a target view shows inside it,
 * so the app's touch listeners see them as on a device. The main looper runs between the events
 * for the time a finger takes.
 */
public final class Touch {
    private Touch() {
    }

    /** Taps the middle of target, a view shown inside group. */
    public static void tap(ViewGroup group, View target) {
        float[] at = middle(group, target);
        long down = SystemClock.uptimeMillis();
        send(group, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        idle(50);
        send(group, down, MotionEvent.ACTION_UP, at[0], at[1]);
        idle(50);
    }

    /** Puts a finger on the middle of target and slides it by dx, dy in ten steps, then lifts it. */
    public static void swipe(ViewGroup group, View target, float dx, float dy) {
        float[] at = middle(group, target);
        long down = SystemClock.uptimeMillis();
        send(group, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        idle(20);
        for (int step = 1; step <= 10; step++) {
            send(group, down, MotionEvent.ACTION_MOVE, at[0] + dx * step / 10, at[1] + dy * step / 10);
            idle(20);
        }
        send(group, down, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
        idle(50);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static float[] middle(ViewGroup group, View target) {
        int[] groupAt = new int[2];
        int[] targetAt = new int[2];
        group.getLocationInWindow(groupAt);
        target.getLocationInWindow(targetAt);
        return new float[]{targetAt[0] - groupAt[0] + target.getWidth() / 2f,
                targetAt[1] - groupAt[1] + target.getHeight() / 2f};
    }

    private static void send(ViewGroup group, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        group.dispatchTouchEvent(event);
        event.recycle();
    }
}
