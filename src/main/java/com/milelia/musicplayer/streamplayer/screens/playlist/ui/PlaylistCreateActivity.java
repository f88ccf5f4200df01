/*
 * Screen for typing a new playlist name and handing it back to whichever screen opened it.
 * PlaylistNameWatcher and onPrepareOptionsMenu keep the save menu item enabled only while the
 * trimmed name is non-empty. Saving sends a local broadcast whose action is the "SenderName"
 * string from the launching intent, with the name under "PlaylistName". The soft keyboard is
 * requested when the screen opens and hidden when a touch lands outside the focused text field.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;

import java.lang.ref.WeakReference;

public class PlaylistCreateActivity extends BaseActivity {
    private EditText playlistNameInput;
    private TextWatcher nameWatcher;
    private MenuItem saveMenuItem;
    private InputMethodManager inputMethodManager;
    private String senderName;

    /**
     * Holds the activity through a WeakReference so that the EditText, which keeps this listener,
     * does not by itself keep the activity reachable.
     */
    private static final class PlaylistNameWatcher implements TextWatcher {

        WeakReference<PlaylistCreateActivity> activityRef;

        public PlaylistNameWatcher(PlaylistCreateActivity activity) {
            this.activityRef = new WeakReference<PlaylistCreateActivity>(activity);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                                            int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start,
                                        int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            PlaylistCreateActivity playlistCreateActivity = this.activityRef.get();
            if (playlistCreateActivity == null) {
                return;
            }
            // Text can change before onCreateOptionsMenu has run, and then there is no item to
            // toggle yet; onPrepareOptionsMenu sets the state once the menu exists.
            if (playlistCreateActivity.saveMenuItem == null) {
                return;
            }
            // Enable the save button when the name is not empty.
            if (s.toString().trim().length() > 0) {
                // For example, "  a " trims to "a" (length 1) and enables the item, while "   "
                // trims to length 0 and disables it.
                playlistCreateActivity.saveMenuItem.setEnabled(true);
            } else {
                playlistCreateActivity.saveMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_create_activity);

        this.playlistNameInput = (EditText) this.findViewById((R.id.etPlaylistName));
        this.nameWatcher = new PlaylistNameWatcher(this);
        this.playlistNameInput.addTextChangedListener(this.nameWatcher);

        this.inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // The keyboard is asked for both directly and through the window's soft input mode, so it
        // shows as the screen opens.
        this.inputMethodManager.showSoftInput(this.playlistNameInput, InputMethodManager.SHOW_IMPLICIT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        new ScreenTracker(this).trackScreen(this);
        // Used later as the broadcast action on save; it is null when the launching intent lacks
        // the extra.
        this.senderName = this.getIntent().getStringExtra("SenderName");

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Nothing is done until onCreateOptionsMenu has stored the save item.
        if (this.saveMenuItem == null) {

        } else if (this.playlistNameInput == null) {
            this.saveMenuItem.setEnabled(false);
        } else {
            // Enable the save button if there is something is entered for the
            // name.
            if (this.playlistNameInput.getText().toString().trim().length() > 0) {
                this.saveMenuItem.setEnabled(true);
            } else {
                this.saveMenuItem.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.playlist_create_menu, menu);
        // Keep a reference to the save button
        this.saveMenuItem = menu.findItem(R.id.playlist_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.playlist_save:
                // The name is sent exactly as typed, without trimming; only receivers registered
                // for the senderName action get it.
                String playlistName = this.playlistNameInput.getText().toString();
                Intent broadcastIntent = new Intent(this.senderName);
                broadcastIntent.putExtra("PlaylistName", playlistName);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                break;
        }
        // Runs for every selected item, not only save, so any menu action closes the screen;
        // returning true marks the selection as handled.
        this.onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.nameWatcher != null) {
            this.playlistNameInput.removeTextChangedListener(this.nameWatcher);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On touch down, a focused EditText loses focus and the keyboard is hidden when the touch
        // point lies outside the field's global visible rectangle. The event is still passed to
        // super, so the touch reaches its target as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
