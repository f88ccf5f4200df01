package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the signed-in local account. The current token is
 * kept in memory only; it is null while nobody is signed in.
 */
public final class AccessToken {
    private static volatile AccessToken currentAccessToken;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
