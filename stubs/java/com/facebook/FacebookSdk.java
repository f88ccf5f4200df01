package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: it only keeps the application context.
 */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
