/*
 * Lets the user type a backup code, asks BackupManager.checkExists whether a backup exists for it,
 * and opens RestoreConfirmSheet when the reply contains "YES", otherwise shows a toast. The save
 * item is enabled only while the trimmed input is non-empty: onPrepareOptionsMenu sets its first
 * state and the text watcher follows later edits. The keyboard is requested when the screen opens
 * and hidden when a press lands outside the focused field.
 */
package com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.backup.BackupCallback;
import com.milelia.musicplayer.streamplayer.backup.BackupManager;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.RestoreConfirmSheet;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;

public class RestoreBackupActivity extends AppCompatActivity {
    /**
     * Null until onCreateOptionsMenu inflates the menu; the text watcher returns early while it is
     * null.
     */
    private MenuItem saveItem;
    private EditText codeInput;
    /**
     * Replaced with a new HUD on each save tap, and the reply dismisses that newest one.
     */
    private KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_backup_activity);
        getSupportActionBar().setTitle(R.string.restore_from_backup_code);

        codeInput = (EditText) findViewById(R.id.text_input_passcode);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only when the input has non-whitespace text, so whitespace alone
                // keeps it disabled. Text restored after a rotation arrives before the menu
                // exists; onPrepareOptionsMenu then takes it from the input.
                if (saveItem == null) {
                    return;
                }
                if (editable.toString().trim().length() > 0) {
                    saveItem.setEnabled(true);
                } else {
                    saveItem.setEnabled(false);
                }
            }
        });

        // The keyboard is asked for both directly and through the window's soft input state, so it
        // shows as the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        new ScreenTracker(this).trackScreen(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.restore_backup_menu, menu);
        // Kept so the watcher and onPrepareOptionsMenu can toggle the save item without looking it
        // up again.
        saveItem = menu.findItem(R.id.restore_save);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save starts enabled only when the input already holds a code; the text watcher keeps it
        // in step afterwards.
        saveItem.setEnabled(codeInput.getText().toString().trim().length() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.restore_save) {
            // A new HUD is built on every tap rather than once in onCreate.
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCustomView(new ProgressBar(this))
                    .setLabel("Please wait");

            // Init loading hud
            progressHud.setAnimationSpeed(2);
            progressHud.setDimAmount(0.5f);
            // show returns the same HUD, so reassigning keeps the field on the one being shown.
            progressHud = progressHud.show();

            // The untrimmed text is sent, so an input of " ab " is checked with its spaces even
            // though only the trimmed text decides whether save is enabled.
            BackupManager.getInstance(getApplicationContext()).checkExists(codeInput.getText().toString(), new BackupCallback() {
                @Override
                public void onResult(Error error, String code) {
                    // Dismissed for every reply, success or failure.
                    progressHud.dismiss();
                    // error is checked first, so the reply text is read only when the call
                    // succeeded.
                    if (error == null && code.contains("YES")) {
                        BottomSheetDialogFragment restoreConfirmSheet = new RestoreConfirmSheet();
                        Bundle bundle = new Bundle();
                        // The code is read again when the reply arrives, so text edited during the
                        // check is what the sheet receives.
                        bundle.putString("BackupCode", codeInput.getText().toString());
                        restoreConfirmSheet.setArguments(bundle);
                        restoreConfirmSheet.show(getSupportFragmentManager(), restoreConfirmSheet.getTag());
                    } else {
                        Toast.makeText(RestoreBackupActivity.this, "No Backup Found!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Any other item, including up/home, goes back.
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on the initial press, so later moves and the release of the same touch are
        // left alone.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                // The field's bounds in screen coordinates, the same space as getRawX and getRawY,
                // so the two can be compared directly.
                v.getGlobalVisibleRect(outRect);
                // A press outside the field clears its focus and hides the keyboard; a press
                // inside leaves both alone.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so a press that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }


}
