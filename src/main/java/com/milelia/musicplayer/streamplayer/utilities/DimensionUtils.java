package com.milelia.musicplayer.streamplayer.utilities;

import android.content.Context;

public final class DimensionUtils {

    /**
     * Converts dp to pixels for the screen density, rounded. For example, 12 dp at density 3 is
     * 36 px.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
