package com.milelia.musicplayer.streamplayer.common;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.k;

public class HDApplication_AppLifecycleListener_LifecycleAdapter implements android.arch.lifecycle.c {
    final HDApplication.AppLifecycleListener listener;

    HDApplication_AppLifecycleListener_LifecycleAdapter(HDApplication.AppLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public final void a(Lifecycle.Event event, boolean onAny, k logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_RESUME) {
                if (!hasLogger || logger.a("onMoveToForeground")) {
                    this.listener.onMoveToForeground();
                }

                return;
            }

            if (event == Lifecycle.Event.ON_PAUSE) {
                if (!hasLogger || logger.a("onMoveToBackground")) {
                    this.listener.onMoveToBackground();
                }

                return;
            }
        }

    }
}
