package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError.
 */
public final class AdError {
    public static final AdError NO_FILL = new AdError();
}
