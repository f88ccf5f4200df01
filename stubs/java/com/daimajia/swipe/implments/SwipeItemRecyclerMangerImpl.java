package com.daimajia.swipe.implments;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for AndroidSwipeLayout's item manager of a RecyclerSwipeAdapter: it keeps one row open
 * at a time, closing the others when a row opens, and keeps a recycled row open or closed as its
 * new position was.
 */
public class SwipeItemRecyclerMangerImpl {
    // The swipe layout of each bound row, with the adapter position it shows.
    private final Map<SwipeLayout, Integer> positions = new WeakHashMap<SwipeLayout, Integer>();
    private int openPosition = -1;

    public void bindView(View view, int position) {
        SwipeLayout layout = findSwipeLayout(view);
        if (layout == null) {
            return;
        }
        if (!positions.containsKey(layout)) {
            layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    Integer openedAt = positions.get(opened);
                    openPosition = openedAt == null ? -1 : openedAt;
                    for (SwipeLayout other : new ArrayList<SwipeLayout>(positions.keySet())) {
                        if (other != opened) {
                            other.close();
                        }
                    }
                }

                @Override
                public void onClose(SwipeLayout closed) {
                    Integer closedAt = positions.get(closed);
                    if (closedAt != null && closedAt == openPosition) {
                        openPosition = -1;
                    }
                }
            });
        }
        positions.put(layout, position);
        if (position == openPosition) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void closeAllItems() {
        openPosition = -1;
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(positions.keySet())) {
            layout.close();
        }
    }

    private static SwipeLayout findSwipeLayout(View view) {
        if (view instanceof SwipeLayout) {
            return (SwipeLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeLayout found = findSwipeLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
