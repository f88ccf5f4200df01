/*
 * Both overloads set the same value as screen name and class override: the simple class name of
 * the fragment, or of the activity when no fragment is given.
 */
package com.milelia.musicplayer.streamplayer.common.HDNativeAd;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

// Reports the current screen to Firebase Analytics
public final class ScreenTracker {
    private FirebaseAnalytics analytics;

    public ScreenTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The activity is still passed as the host, but the name comes from the fragment.
     */
    public final void trackScreen(Activity activity, Fragment fragment) {
        analytics.setCurrentScreen(activity, fragment.getClass().getSimpleName(), fragment.getClass().getSimpleName());
    }

    public final void trackScreen(Activity activity) {
        analytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), activity.getClass().getSimpleName());
    }
}
