/*
 * A screen that asks the user to allow writing system settings and, once that is allowed and the
 * floating player is attached, puts the player into immersive mode. The button opens the system's
 * manage-write-settings page for this package with request code 1234. onActivityResult checks that
 * code, checks the permission again and then finishes the activity, whether or not the permission
 * was granted.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

public class BatterySettingActivity extends AppCompatActivity {

    private Button enableButton;

    /* LOAD SCREEN */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_setting);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.title_setting_battery));

        /* TOUCH BUTTON BACK */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* TOUCH OPEN PERMISSION */
        enableButton = (Button)findViewById(R.id.btnEnable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings.System.canWrite exists only from API 23 (M), so below that level the
                // button does nothing. If the permission is already held, it also does nothing and
                // the screen stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(BatterySettingActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" data URI opens the system page for this app instead of
                        // the general list of apps.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // 1234 has to match the request code checked in onActivityResult, or the
                        // permission check there is skipped.
                        startActivityForResult(intent, 1234);
                    }
                }
            }
        });
    }

    /* CLOSE SCREEN */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* CHECKING PERMISSION */
        if (requestCode == 1234) {
            // Below M the check uses checkSelfPermission; from M onward it uses canWrite. On
            // either path enterImmersive is called only while the floating player reports itself
            // attached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    if (PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                        PlaybackController.Instance.getInstance().getFloatingPlayer().enterImmersive();
                    }
                }
            } else {
                if (Settings.System.canWrite(this)) {
                    if (PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                        PlaybackController.Instance.getInstance().getFloatingPlayer().enterImmersive();
                    }
                }
            }
        }

        // This runs for every result, including other request codes and a refused permission, so
        // coming back from the settings page always closes this screen.
        finish();
    }
}
