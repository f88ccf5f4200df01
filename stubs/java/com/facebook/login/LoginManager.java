/*
 * Unlike Facebook Login, which opens its own login screen and returns the result through
 * CallbackManager.onActivityResult, this stub ignores the activity, only logs the permissions and
 * never asks the user anything.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Stand-in for Facebook Login's LoginManager: a plain local sign-in. Login always succeeds with
 * the local account id and is reported, on the main looper, to the callback registered last
 * (the screen that is open); logout clears the current token.
 */
public final class LoginManager {
    public static final String LOCAL_USER_ID = "local-user-1";
    private static LoginManager instance;
    private WeakReference<CallbackManagerImpl> lastCallbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).setLoginCallback(callback);
        lastCallbackManager = new WeakReference<CallbackManagerImpl>((CallbackManagerImpl) callbackManager);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken accessToken = new AccessToken(LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        Log.i("LoginManager", "Signed in as " + LOCAL_USER_ID + " with " + permissions);
        final CallbackManagerImpl callbackManager = lastCallbackManager == null ? null : lastCallbackManager.get();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null && callbackManager.getLoginCallback() != null) {
                    callbackManager.getLoginCallback().onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i("LoginManager", "Signed out");
    }
}
