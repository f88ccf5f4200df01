package com.milelia.musicplayer.streamplayer.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Host part, not app code: what a person sees of a window, for the start and for taps. */
public final class Views {
    private Views() {
    }

    /** The shown views under root, depth first. */
    public static List<View> visible(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /** The texts of the shown text views, one a line. */
    public static String text(View root) {
        StringBuilder text = new StringBuilder();
        for (View view : visible(root)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }
}
