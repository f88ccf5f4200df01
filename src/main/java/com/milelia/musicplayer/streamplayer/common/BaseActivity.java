/*
 * Base activity that keeps subclasses informed of playback start and stop, slides screens in and
 * out, hides the soft keyboard on touches outside a focused text field, and shows the floating
 * player once the user returns from the overlay permission screen. Playback state arrives through
 * a local broadcast receiver registered in onStart and unregistered in onStop, and onStart also
 * reports the current state at once. The overlay flow pairs with OverlayPermissionCallback, which
 * fills canDrawOverlays and opChangedListener before launching settings with
 * REQUEST_OVERLAY_PERMISSION; onActivityResult reads both and then drops the listener.
 */
package com.milelia.musicplayer.streamplayer.common;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.newplayer.event.PlayerEvents;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request code shared with OverlayPermissionCallback, which starts the overlay settings screen
     * with it; onActivityResult only acts on results carrying this code.
     */
    static int REQUEST_OVERLAY_PERMISSION = 2016;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hook for subclasses, called from onStart and from the playback broadcast when playback
     * counts as started; it does nothing here.
     */
    public void onPlaybackStarted() {}

    public void onPlaybackStopped(){}

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerEvents.playbackStateChangedEvent);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).
                registerReceiver(playbackStateReceiver, intentFilter);
        // Reports the current state right away, since broadcasts sent while the activity was
        // stopped were not received.
        if (PlaybackController.Instance.getInstance().isPlaying()) {
            onPlaybackStarted();
        }else {
            onPlaybackStopped();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver registered in onStart, so it only runs while the activity is
        // started.
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).unregisterReceiver(playbackStateReceiver);
    }

    private BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // When the store reports pro status the broadcast is dropped and neither hook is
            // called, though onStart still calls one of them.
            if(HDApplication.getInstance().getInHouseManager().store.proStatus.isPro())
                return;
            if (intent.getAction().compareTo(PlayerEvents.playbackStateChangedEvent) == 0) {

                int playbackState = intent.getIntExtra("state", 0);
                // States 0 (playing) and 2 (loading) count as started, any other as stopped. A
                // missing extra reads as 0.
                if (playbackState == 0 || playbackState == 2) {
                    onPlaybackStarted();
                } else {
                    onPlaybackStopped();
                }
            }
        }
    };

    /**
     * Overlay permission as tracked by the app-op listener set up in OverlayPermissionCallback;
     * read on Android O and later when the settings check reports no permission.
     */
    boolean canDrawOverlays;
    AppOpsManager.OnOpChangedListener opChangedListener =  null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {

            // Each branch shows the floating player only if it exists and is not already attached.
            // Before Android M the manifest permission check decides; from M the overlay setting
            // decides; on O and later, if that setting reads as denied, the tracked
            // canDrawOverlays field decides instead and the app-op listener is then removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null &&
                !PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                        PlaybackController.Instance.getInstance().getFloatingPlayer().show();
                    }
                }
            } else {
                if (Settings.canDrawOverlays(this.getApplicationContext())) {
                    if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null &&
                            !PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                        PlaybackController.Instance.getInstance().getFloatingPlayer().show();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (canDrawOverlays) {
                        if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null &&
                                !PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                            PlaybackController.Instance.getInstance().getFloatingPlayer().show();
                        }
                    }
                    if (opChangedListener != null) {
                        ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).stopWatchingMode(opChangedListener);
                        opChangedListener = null;
                    }
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Slides the new screen in from the right; finish and back apply the reverse slide.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    @Override
    public void onResume() {
        super.onResume();



    }

    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    private void applyExitTransition() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitTransition();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button goes through onBackPressed, so it gets the same exit
                // transition as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only the start of a touch is checked; the event is always passed on to the normal
        // dispatch afterward.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // find focused view
            if (v instanceof EditText) {
                // we have a EditText focusedd now check that it is on touched screen position
                Rect outRect = new Rect(); // contains EditTexts position and dimension on screen
                v.getGlobalVisibleRect(outRect);

                // Raw coordinates are in screen space, matching the global visible rectangle; e.g.
                // a tap at (50, 900) with the field spanning (0,100) to (1080,250) falls outside,
                // so focus is cleared and the keyboard hidden.
                if (!outRect.contains((int) event.getRawX(),
                        (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } else {
                //if there is no view having focus and the user tries to click on other view
                InputMethodManager inputManager  = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputManager!=null && v!=null)
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
