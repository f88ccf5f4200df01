package com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.utilities.ObjectCache;

public final class ActionSheetLauncher {

    /**
     * Only an ObjectCache key travels in the intent, so the activity must run in the same process.
     * NEW_TASK allows a non-activity context to start it.
     */
    public static void launch(Context paramContext, Fragment paramFragment) {
        Intent i = new Intent(paramContext, ActionSheetActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("fragment", ObjectCache.putObject(paramFragment));
        paramContext.startActivity(i);
    }

    public static void launch(Context paramContext, Fragment paramFragment, HDModel model) {
        Intent localIntent = new Intent(paramContext, ActionSheetActivity.class);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        localIntent.putExtra("fragment", ObjectCache.putObject(paramFragment));
        // ActionSheetActivity itself never reads this extra.
        localIntent.putExtra("model", model);
        paramContext.startActivity(localIntent);
    }
}
