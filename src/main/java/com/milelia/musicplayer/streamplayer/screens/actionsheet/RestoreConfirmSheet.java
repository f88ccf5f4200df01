/*
 * Restores from a backup fetched by its code, offering overwrite or merge. Each button shows a
 * spinner HUD and asks BackupManager for the backup JSON, and all further work happens inside
 * callbacks. Overwrite checks the JSON, runs four database steps one after another, then imports
 * through OffsetCallback; merge imports straight through ImportCallback. Every outcome ends by
 * dismissing the shared progressHud and showing a toast through the saved context. The sheet
 * closes itself as soon as the fetch is requested, not when the restore ends.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.backup.BackupCallback;
import com.milelia.musicplayer.streamplayer.backup.BackupManager;
import com.milelia.musicplayer.streamplayer.backup.ImportCallback;
import com.milelia.musicplayer.streamplayer.backup.OffsetCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseConnection;
import com.milelia.musicplayer.streamplayer.database.playlist.JsonSyncStore;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistDetailManager;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RestoreConfirmSheet extends LayoutSheetFragment {
    /**
     * Both buttons start the same fetch and differ only in what happens to the JSON: overwrite
     * runs the drop and create steps first, while merge goes straight to import.
     */
    private Button overwriteButton;
    private Button mergeButton;

    /**
     * Set in onCreate from the "BackupCode" argument. The Bundle must be present, because it is
     * read without a null check. A missing key leaves null, which both buttons treat as a failed
     * restore.
     */
    private String backupCode;
    /**
     * Captured in onCreateView. The callbacks use it for toasts instead of getContext(), since
     * they may run after dismiss() at the end of each click handler.
     */
    private Context context;
    /**
     * Shared by both buttons and every callback, and holds the latest HUD shown. Each outcome path
     * checks that it is non-null and still showing before dismissing it.
     */
    private KProgressHUD progressHud;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // layoutRes is assigned before super.onCreate so the value is already in place when the
        // parent's onCreate runs.
        layoutRes = R.layout.actionsheet_confirm_restore;
        super.onCreate(savedInstanceState);

        backupCode = getArguments().getString("BackupCode");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.actionsheet_confirm_restore, container);
        context = getContext();
        overwriteButton = (Button) rootView.findViewById(R.id.btnOverwritebackup);
        // Overwrite path, traced: HUD shown, code checked, backup fetched and parsed, three
        // dropTable calls, createTables, then loadFromJson with OffsetCallback. Any failure exits
        // with the failure toast.
        overwriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An indeterminate spinning HUD labelled "Please wait", with the screen behind it
                // dimmed by 0.5.
                KProgressHUD hud = KProgressHUD.create(getContext())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCustomView(new ProgressBar(getContext()))
                        .setLabel("Please wait");
                hud.setAnimationSpeed(2);
                hud.setDimAmount(0.5F);
                // show() returns the HUD itself, so progressHud holds the visible instance for the
                // callbacks to dismiss later.
                progressHud = hud.show();
                // A null or empty backupCode skips the fetch and fails the restore; the sheet is
                // still dismissed below.
                if (backupCode != null && backupCode.length() > 0) {
                    progressHud.show();
                    // restore hands back either an error or the backup JSON string; nothing
                    // further on this path runs until that callback fires.
                    BackupManager.getInstance(getContext()).restore(backupCode, new BackupCallback() {
                        @Override
                        public void onResult(Error error, final String backupJson) {
                            // A failed fetch, or a backup that is blank or not JSON, fails the
                            // restore; no table has been cleared yet at this point.
                            if (error == null) {
                                try {
                                    // Parsed only as a check, and the object is discarded. For
                                    // example, "[1,2]" is valid JSON but not an object, so
                                    // JSONObject throws, its message becomes the error, and the
                                    // restore fails before any drop step runs.
                                    new JSONObject(backupJson);
                                } catch (JSONException e) {
                                    error = new Error(e.getMessage());
                                }
                            }
                            if (error != null) {
                                try {
                                    // Every failure branch repeats this pattern: dismiss the HUD
                                    // if it is still up, show the failure toast, and ignore any
                                    // exception from either call so the callback returns quietly.
                                    if (progressHud != null && progressHud.isShowing()) {
                                        progressHud.dismiss();
                                    }
                                    Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                                // Returning here stops the chain, so the drop steps run only for a
                                // backup that was fetched and parsed.
                                return;
                            }
                            // Overwrite: every table is cleared before the backup is imported
                            TrackDao.getInstance();
                            // Each step starts only from the previous step's success callback, in
                            // the order tracks, playlists, playlist details, then createTables.
                            // The first error shows the failure toast, and no later step runs.
                            TrackDao.dropTable(new ResultCallback() {
                                @Override
                                public void onResult(Error error, ArrayList<Object> objects) {
                                    if (error != null) {
                                        try {
                                            if (progressHud != null && progressHud.isShowing()) {
                                                progressHud.dismiss();
                                            }
                                            Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        PlaylistManager.getInstance();
                                        // Reached only when the first drop reported no error; its
                                        // own error ends the chain in the same way.
                                        PlaylistManager.dropTable(new ResultCallback() {
                                            @Override
                                            public void onResult(Error error, ArrayList<Object> objects) {
                                                if (error != null) {
                                                    try {
                                                        if (progressHud != null && progressHud.isShowing()) {
                                                            progressHud.dismiss();
                                                        }
                                                        Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                                    } catch (Exception e) {
                                                    }
                                                } else {
                                                    PlaylistDetailManager.getInstance();
                                                    // Third step, run only after the first two
                                                    // succeeded.
                                                    PlaylistDetailManager.dropTable(new ResultCallback() {
                                                        @Override
                                                        public void onResult(Error error, ArrayList<Object> objects) {
                                                            if (error != null) {
                                                                try {
                                                                    if (progressHud != null && progressHud.isShowing()) {
                                                                        progressHud.dismiss();
                                                                    }
                                                                    Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                                                } catch (Exception e) {
                                                                }
                                                            } else {
                                                                DatabaseConnection.getInstance();
                                                                // createTables is the last step before the import.
                                                                // Its error skips the import entirely and ends in
                                                                // the failure toast.
                                                                DatabaseConnection.createTables(new ResultCallback() {
                                                                    @Override
                                                                    public void onResult(Error error, ArrayList<Object> objects) {
                                                                        if (error != null) {
                                                                            try {
                                                                                if (progressHud != null && progressHud.isShowing()) {
                                                                                    progressHud.dismiss();
                                                                                }
                                                                                Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                                                            } catch (Exception e) {
                                                                            }
                                                                        } else {
                                                                            // importCallback turns the import result into the
                                                                            // final HUD dismissal and a success or failure
                                                                            // toast. Its backupJson parameter is not read.
                                                                            final BackupCallback importCallback = new BackupCallback() {
                                                                                @Override
                                                                                public void onResult(Error error, String backupJson) {
                                                                                    if (error != null) {
                                                                                        try {
                                                                                            if (progressHud != null && progressHud.isShowing()) {
                                                                                                progressHud.dismiss();
                                                                                            }
                                                                                            Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                                                                        } catch (Exception e) {
                                                                                        }
                                                                                    } else {
                                                                                        // Success also goes through the HUD check, so a HUD
                                                                                        // that is no longer showing is left alone before the
                                                                                        // success toast appears.
                                                                                        try {
                                                                                            if (progressHud != null && progressHud.isShowing()) {
                                                                                                progressHud.dismiss();
                                                                                            }
                                                                                            Toast.makeText(context, "Restore success!", Toast.LENGTH_SHORT).show();
                                                                                        } catch (Exception e) {
                                                                                        }
                                                                                    }
                                                                                }
                                                                            };
                                                                            // A null or blank backupJson, or malformed JSON,
                                                                            // fails the restore. Otherwise the parsed backup is
                                                                            // inserted by OffsetCallback, keeping its ids.
                                                                            if (backupJson != null && backupJson.trim().length() > 0) {
                                                                                try {
                                                                                    // The string is parsed again here, after the
                                                                                    // database steps. The same string already parsed
                                                                                    // once above, so this catch only routes a
                                                                                    // JSONException into the same failure path through
                                                                                    // importCallback.
                                                                                    JsonSyncStore.getInstance().loadFromJson(new JSONObject(backupJson),
                                                                                            new OffsetCallback(BackupManager.getInstance(context), importCallback));
                                                                                } catch (JSONException e) {
                                                                                    // The stack trace is printed, and the exception
                                                                                    // message is also passed on as the Error given to
                                                                                    // importCallback.
                                                                                    e.printStackTrace();
                                                                                    importCallback.onResult(new Error(e.getMessage()), null);
                                                                                }
                                                                            } else {
                                                                                importCallback.onResult(new Error("Empty backup"), null);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // This branch uses progressHud directly, without the null or isShowing check,
                    // because it was assigned by show() just above.
                    progressHud.dismiss();
                    Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                }
                // dismiss() runs on every path right after restore is requested, without waiting
                // for the callbacks, so the results appear only as toasts.
                dismiss();
            }
        });

        mergeButton = (Button) rootView.findViewById(R.id.btnMergeBackup);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merge builds the same HUD as overwrite and stores it in the shared progressHud
                // field, replacing any earlier one.
                KProgressHUD hud = KProgressHUD.create(getContext())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCustomView(new ProgressBar(getContext()))
                        .setLabel("Please wait");
                hud.setAnimationSpeed(2);
                hud.setDimAmount(0.5F);
                progressHud = hud.show();
                if (backupCode != null && backupCode.length() > 0) {
                    progressHud.show();
                    // The same fetch as overwrite, with the code string as its only input.
                    BackupManager.getInstance(getContext()).restore(backupCode, new BackupCallback() {
                        @Override
                        public void onResult(Error error, final String backupJson) {
                            // There is no separate validation step here. No tables are dropped on
                            // this path, so the one parse below both checks and loads the JSON.
                            if (error == null) {
                                // The same outcome handler as overwrite, except that success shows
                                // the toast before dismissing the HUD and that branch has no
                                // try/catch.
                                final BackupCallback importCallback = new BackupCallback() {
                                    @Override
                                    public void onResult(Error error, String backupJson) {
                                        if (error != null) {
                                            try {
                                                if (progressHud != null && progressHud.isShowing()) {
                                                    progressHud.dismiss();
                                                }
                                                Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            Toast.makeText(context, "Restore success!", Toast.LENGTH_SHORT).show();
                                            if (progressHud != null && progressHud.isShowing()) {
                                                progressHud.dismiss();
                                            }
                                        }
                                    }
                                };
                                // As with overwrite, a blank or null backupJson, or malformed
                                // JSON, fails the restore. Otherwise ImportCallback merges the
                                // parsed backup under new ids.
                                if (backupJson != null && backupJson.trim().length() > 0) {
                                    try {
                                        // ImportCallback takes the BackupManager and the outcome
                                        // handler. The HUD stays up until importCallback is
                                        // called.
                                        JsonSyncStore.getInstance().loadFromJson(new JSONObject(backupJson),
                                                new ImportCallback(BackupManager.getInstance(context), importCallback));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Malformed JSON, such as "{" with no closing brace, lands
                                        // here and fails with the parser's message. loadFromJson
                                        // was never called.
                                        importCallback.onResult(new Error(e.getMessage()), null);
                                    }
                                } else {
                                    importCallback.onResult(new Error("Empty backup"), null);
                                }
                            } else {
                                // A fetch error fails the restore, the same as overwrite.
                                if (progressHud != null && progressHud.isShowing()) {
                                    progressHud.dismiss();
                                }
                                Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // An empty code gives the same immediate HUD dismissal and failure toast as
                    // the overwrite button.
                    progressHud.dismiss();
                    Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                }
                // As with overwrite, the sheet closes without waiting for the fetch or merge to
                // finish.
                dismiss();
            }
        });
        return rootView;

    }
}
