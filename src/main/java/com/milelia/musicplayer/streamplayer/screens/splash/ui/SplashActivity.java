/*
 * Startup screen that opens the database, starts preloading the interstitial and sends the user to
 * sign-in or to MainActivityNavi. Routing happens inside the database init callback: the
 * "FirstTimeLaunch" pref picks index 1 or 0, and the IndexListener turns that index into the next
 * screen. While the splash is registered, a local "SHOW_HOME" broadcast can also move it to home.
 * On the very first run it records an install date, the version code and an ad flag in prefs.
 * goToMain and goToHome open the same activity and finish the splash.
 */
package com.milelia.musicplayer.streamplayer.screens.splash.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.milelia.musicplayer.streamplayer.MainActivityNavi;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseConnection;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.screens.callbacks.IndexListener;
import com.milelia.musicplayer.streamplayer.screens.login.FacebookLoginActivity;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SplashActivity extends AppCompatActivity {

    /**
     * Lets other code move the splash on to home by sending the local "SHOW_HOME" broadcast. The
     * action is checked again even though the filter already admits only that action.
     */
    private BroadcastReceiver showHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SHOW_HOME".equals(intent.getAction())){
                goToHome();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered through the application context and unregistered in onDestroy through this
        // activity. LocalBroadcastManager.getInstance returns one manager per application, so both
        // calls reach the same manager.
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).registerReceiver(showHomeReceiver,
                new IntentFilter("SHOW_HOME"));

        setContentView(R.layout.activity_splash);

        // Starts the shared interstitial loading early, so later screens can show it without
        // waiting for a load.
        InterstitialAdManager.loadInterstitial(getResources().getString(R.string.inter_ad), this);
        DatabaseConnection.init(HDApplication.getInstance(), new ResultCallback() {
            @Override
            public void onResult(Error error, ArrayList<Object> resultList) {
                int index = 0;
                final IndexListener callback = new IndexListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        // While "FirstTimeLaunchFBLogin" is unset or true, FacebookLoginActivity is
                        // started for a result and onActivityResult picks the next step. After
                        // that, index 1 goes straight to main. Index 0 goes home only if the
                        // tracker reports the app installed; otherwise the splash stays open.
                        if (HDApplication.getInstance().getPrefs().getBoolean("FirstTimeLaunchFBLogin", true)) {
                            launchLoginForResult(index);
                        } else {
                            if (index == 1){
                                goToMain();
                            } else {
                                if (HDApplication.getInstance().getInHouseManager().store.state.tracker.isAppInstalled()){
                                    goToHome();
                                }
                            }
                        }
                    }
                };
                // Example: on a first launch "FirstTimeLaunch" is unset, so it reads true and
                // index becomes 1. With "FirstTimeLaunchFBLogin" also unset, the login screen
                // opens with ActivityId 1. Nothing in this class clears either flag.
                if (HDApplication.getInstance().getPrefs().getBoolean("FirstTimeLaunch", true)) {
                    callback.onIndexChanged(index + 1);
                } else {
                    callback.onIndexChanged(index);
                }

                // The error check runs after routing has already been requested. Pressing OK on
                // the dialog closes the splash.
                if (error != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle("Error...");
                    builder.setMessage("An error occurred when operating with database.");
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog errorDialog = builder.create();
                    errorDialog.show();
                }
            }
        });
        DatabaseConnection.getInstance().openDatabase();
        
        // An empty "InitializeDate" marks the first run. The date, the version code and
        // "NoAdsFirst12HoursInit" set to false are written once, and are not written again while
        // the date stays set.
        if (HDApplication.getInstance().getPrefs().getString("InitializeDate", "").isEmpty()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTimeString = simpleDateFormat.format(new Date());

            HDApplication.getInstance().getPrefs().putString("InitializeDate", currentDateTimeString);
            HDApplication.getInstance().getPrefs().putInt("InitializeVersionCode", DeviceInfo.getInstance(HDApplication.getInstance()).getVersionCode());
            HDApplication.getInstance().getPrefs().putBoolean("NoAdsFirst12HoursInit", false);
        }
        new ScreenTracker(this).trackScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showHomeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the first-run sign-in screen. Request code 1011 is matched in onActivityResult. The
     * index travels as the "ActivityId" extra.
     */
    private void launchLoginForResult(int index) {
        Intent intent = new Intent(getBaseContext(), FacebookLoginActivity.class);
        intent.putExtra("ActivityId", index);
        startActivityForResult(intent, 1011);
    }

    /**
     * Same target as goToHome. finish keeps the splash off the back stack, so Back from main does
     * not return here.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivityNavi.class);
        startActivity(intent);
        finish();
    }

    private void goToHome() {
        Intent intent = new Intent(this, MainActivityNavi.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1011) {
            if (data != null) {
                int activityId = data.getIntExtra("ActivityId", -1);
                if (activityId == 1) {
                    goToMain();
                } else {
                    goToHome();
                }
            } else {
                if (resultCode == RESULT_CANCELED) {
                    launchLoginForResult(1);
                } else {
                    goToHome();
                }
            }


        } else {
            goToHome();
        }
    }
}
