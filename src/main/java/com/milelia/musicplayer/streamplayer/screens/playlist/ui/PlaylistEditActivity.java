/*
 * Lets the user rename a playlist, delete it, or start a reorder of it. The playlist arrives as a
 * parcelable model, along with a tag naming the screen that opened this one. Renaming happens from
 * the save action, which is enabled only while the name field holds non-whitespace text; the
 * changed model is broadcast locally under a tag chosen for the opener. Delete and reorder open
 * action sheets through ActionSheetActivity, and their results come back as local broadcasts to
 * one receiver, registered in onCreate and unregistered in onDestroy. A delete result is forwarded
 * to the opener and closes this screen; a reorder result starts a playlist track query, and only
 * its success broadcast and toast follow.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseFacade;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistQueryTask;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.DeletePlaylistSheet;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.ReorderPlaylistSheet;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistEditActivity extends AppCompatActivity {
    /**
     * Read from the "EditHDPlaylistModel" extra; saving changes its description in place before
     * the same object is put into the outgoing intent.
     */
    private HDPlaylistModel playlist;

    private EditText playlistNameInput;
    private FrameLayout deleteButton;
    private FrameLayout reorderButton;
    /**
     * Assigned only in onCreateOptionsMenu, so it stays null until the options menu has been
     * created; the name watcher dereferences it on every edit.
     */
    private MenuItem saveMenuItem;

    /**
     * Each sheet is created on its first click and then reused, so the isAdded checks below
     * compare against the same instance on later taps.
     */
    DeletePlaylistSheet deleteFragment;
    ReorderPlaylistSheet reorderFragment;

    /**
     * Compared with "LeftMenu" to pick the left-menu broadcast tags for delete and rename; any
     * other value picks the playlist-detail tags.
     */
    private String callFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.playlist_edit_activity);

        // Get the bundle object that was passed to this activity
        Bundle bundle = getIntent().getExtras();

        // get back the playlist to edit
        playlist = bundle.getParcelable("EditHDPlaylistModel");

        // get the screen that opened this one
        callFrom = bundle.getString("CallFrom");

        playlistNameInput = findViewById(R.id.etPlaylistName);
        // The text is set before the watcher is attached, so this prefill does not run
        // afterTextChanged.
        playlistNameInput.setText(playlist.getDescription());

        // Puts the cursor after the last character, so typing appends to the current name instead
        // of inserting at the start.
        playlistNameInput.setSelection(playlistNameInput.getText().length());
        playlistNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // this method object is intentionally blank
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // this method object is intentionally blank
            }

            // Runs after every edit. Because of trim(), a name such as "   " has length 0 and
            // disables save, while " a " has length 1 and enables it; the name that gets saved is
            // not trimmed.
            @Override
            public void afterTextChanged(Editable s) {
                // Saving is only allowed with a non-blank name
                if (s.toString().trim().length() > 0) {
                    saveMenuItem.setEnabled(true);
                }
                else {
                    saveMenuItem.setEnabled(false);
                }
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(playlistNameInput, InputMethodManager.SHOW_IMPLICIT);
        // Besides the immediate showSoftInput request, the window's soft input mode asks for the
        // keyboard to be visible whenever this window gets focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        deleteButton = this.findViewById(R.id.ripDeletePlaylist);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteFragment == null) {
                    deleteFragment = new DeletePlaylistSheet();
                }

                // A second tap while the sheet is still attached does nothing, so arguments are
                // never reset on a fragment that is showing.
                if (!deleteFragment.isAdded()) {
                    Bundle bundle = new Bundle();
                    // The sender name is the same action this activity's receiver is registered
                    // for, and the playlist id tells the sheet which playlist the request is
                    // about.
                    bundle.putString("SenderName", ListenerTags.playlistDeleteFromPlaylistEditTag);
                    bundle.putLong("DeletePlaylistId", playlist.getId());
                    deleteFragment.setArguments(bundle);
                    // The sheet is launched with the application context, not with this activity.
                    ActionSheetActivity.ActionSheetLauncher.launch(PlaylistEditActivity.this.getApplicationContext(), deleteFragment);
                }
            }
        });

        reorderButton = this.findViewById(R.id.ripReorderPlaylist);
        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reorderFragment == null) {
                    reorderFragment = new ReorderPlaylistSheet();
                }

                if (!reorderFragment.isAdded()) {
                    Bundle bundle = new Bundle();
                    // Unlike delete, no sender name is passed; the receiver listens for the
                    // reorder-from-edit action instead.
                    bundle.putLong("ReorderPlaylistId", playlist.getId());
                    reorderFragment.setArguments(bundle);
                    ActionSheetActivity.ActionSheetLauncher.launch(PlaylistEditActivity.this.getApplicationContext(), reorderFragment);
                }
            }
        });

        new ScreenTracker(this).trackScreen(this);

        // One receiver is registered under three actions and onReceive tells them apart by the
        // action string; the single unregisterReceiver call in onDestroy removes all three
        // registrations.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(actionReceiver, new IntentFilter(ListenerTags.playlistDeleteFromPlaylistEditTag));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(actionReceiver, new IntentFilter(ListenerTags.playlistReorderFromPlaylistEditTag));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(actionReceiver, new IntentFilter(ListenerTags.playlistDeleteFromLeftMenuTag));
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means the strings are equal, so this branch handles exactly
            // the delete-from-edit action.
            if (intent.getAction().compareTo(ListenerTags.playlistDeleteFromPlaylistEditTag) == 0) {
                // The id comes from the incoming broadcast, not from the model, and falls back to
                // -1 when the extra is missing.
                long playlistId = intent.getLongExtra("PlaylistID", -1);

                Intent toSender;
                // Routes the result to whichever screen opened the editor: the left-menu tag for
                // "LeftMenu", otherwise the playlist-detail tag.
                if (callFrom.equals("LeftMenu")) {
                    toSender = new Intent(ListenerTags.playlistDeleteFromLeftMenuTag);
                }
                else {
                    toSender = new Intent(ListenerTags.playlistDeleteFromPlaylistDetailTag);
                }
                toSender.putExtra("PlaylistID", playlistId);
                LocalBroadcastManager.getInstance(PlaylistEditActivity.this.getApplicationContext()).sendBroadcast(toSender);

                // The editor closes only after the forward has been sent.
                PlaylistEditActivity.this.finish();
            }
            else if (intent.getAction().compareTo(ListenerTags.playlistReorderFromPlaylistEditTag) == 0) {
                // Reordering sorts the playlist by title: PlaylistQueryTask stores the title order
                // of its tracks. Only on success is the detail screen told to refresh and the
                // toast shown.
                DatabaseFacade databaseFacade = HDApplication.getInstance().getDatabaseHelper();
                // Same -1 fallback as the delete branch when the "PlaylistID" extra is absent.
                long playlistId = intent.getLongExtra("PlaylistID", -1);
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(Error error, ArrayList<Object> resultObj) {
                        // When the query reports an error, nothing is broadcast and no toast
                        // appears, so the user gets no feedback.
                        if (error == null) {
                            LocalBroadcastManager.getInstance(PlaylistEditActivity.this.getApplicationContext()).sendBroadcast(new Intent(ListenerTags.playlistReorderFromPlaylistDetailTag));
                            Toast.makeText(PlaylistEditActivity.this.getApplicationContext(), PlaylistEditActivity.this.getString(R.string.reorder_successfully), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                PlaylistDetailManager detailManager = databaseFacade.playlistDetailManager;
                // The callback is handed over in this weak reference; the query task keeps it
                // until the result arrives.
                WeakReference<ResultCallback> callbackReference = new WeakReference<>(callback);
                // The query is started through a static method that receives a task built from the
                // manager, the wrapped callback and the playlist id.
                PlaylistDetailManager.queryPlaylistTracksByTitle(playlistId, new PlaylistQueryTask(detailManager, callbackReference, playlistId));
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes the receiver from all three actions it was registered under in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist_edit_menu, menu);

        // Kept in a field so the name watcher can enable or disable saving as the text changes.
        saveMenuItem = menu.findItem(R.id.playlist_save);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.playlist_save) {
            // The raw text is compared, so "Rock" and "Rock " count as different names and the
            // second one is broadcast.
            String newPlaylistName = playlistNameInput.getText().toString();
            // A broadcast is sent only when the name differs, and an unchanged name just closes
            // the screen. The model is changed in place and then parceled into the intent, sent
            // to the screen that opened this one (as delete does), so the rename is stored once.
            if (!newPlaylistName.equals(playlist.getDescription())) {
                playlist.description = newPlaylistName;

                // Uses the same opener test as delete: "LeftMenu" gets the left-menu edit tag,
                // anything else gets the playlist-detail edit tag.
                Intent intent = new Intent(callFrom.equals("LeftMenu") ? ListenerTags.playlistEditFromLeftMenuTag : ListenerTags.playlistEditFromPlaylistDetailTag);
                intent.putExtra("PlaylistModel", playlist);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            onBackPressed();
        }
        else {
            // Any other item, such as the up button, closes the screen without broadcasting the
            // name.
            onBackPressed();
        }

        // Returning true for every item marks the selection as handled here.
        return true;
    }

    /**
     * On each press, if an EditText has focus and the press falls outside that field's visible
     * rectangle, focus is cleared and the keyboard is hidden; the event is still passed to super,
     * so the tapped view receives it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }
}
