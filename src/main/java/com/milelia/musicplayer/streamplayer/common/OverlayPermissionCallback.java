/*
 * Handles the choice from the overlay permission sheet: the open-settings action sends the user to
 * this app's overlay permission screen, and any other action id is ignored. On Android O and later
 * it first records the current permission in the activity's canDrawOverlays and registers an
 * app-op listener that inverts that field each time the system_alert_window op changes for this
 * package. BaseActivity.onActivityResult, reached through REQUEST_OVERLAY_PERMISSION, reads the
 * field and removes the listener.
 */
package com.milelia.musicplayer.streamplayer.common;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.milelia.musicplayer.streamplayer.screens.callback.ActionListener;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.OverlayPermissionSheet;

public final class OverlayPermissionCallback implements ActionListener {
    final BaseActivity activity;

    public OverlayPermissionCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActionSelected(int actionId) {
        if (actionId == OverlayPermissionSheet.ACTION_OPEN_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager mgr = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                activity.canDrawOverlays = Settings.canDrawOverlays(activity.getApplicationContext());
                activity.opChangedListener = new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        if (activity.getPackageName().equals(packageName)) {
                            if ("android:system_alert_window".equals(op)) {
                                    // Each notice inverts the stored value, so one change starting
                                    // from denied gives true.
                                    activity.canDrawOverlays = !activity.canDrawOverlays;
                            }
                        }
                    }
                };
                mgr.startWatchingMode("android:system_alert_window", null, activity.opChangedListener);
            }

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, BaseActivity.REQUEST_OVERLAY_PERMISSION);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
