/*
 * Routes process lifecycle events to AppLifecycleListener: ON_RESUME calls onMoveToForeground and
 * ON_PAUSE calls onMoveToBackground, while other events and ON_ANY dispatches do nothing. When a
 * MethodCallsLogger is passed, its approveCall must allow the call, which keeps a method from
 * running twice in the same dispatch.
 */
package com.milelia.musicplayer.streamplayer.common;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class HDApplication_AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final HDApplication.AppLifecycleListener listener;

    HDApplication_AppLifecycleListener_LifecycleAdapter(HDApplication.AppLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_RESUME) {
                if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                    this.listener.onMoveToForeground();
                }

                // Returns right after the matching event, since each event maps to at most one
                // method.
                return;
            }

            if (event == Lifecycle.Event.ON_PAUSE) {
                if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                    this.listener.onMoveToBackground();
                }

                return;
            }
        }

    }
}
