package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: there is nothing to set up.
 */
public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
