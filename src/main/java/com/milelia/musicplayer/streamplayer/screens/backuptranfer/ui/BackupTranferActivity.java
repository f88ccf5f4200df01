/*
 * Backs up and restores the song library either by a backup code or by the Facebook user id. On
 * create it shows the last backup date, loads the stored backup code or fetches and stores a new
 * one, and registers one local receiver for the backup and restore tags, whose "action" extra
 * picks the code route (1) or the Facebook route (2). Backups run RestoreBackupTask with a
 * RestoreCallback that wraps a BackupCallback; that callback dismisses the shared HUD and, on
 * success, records the date. Facebook restores ask checkExists and open RestoreConfirmSheet on a
 * "YES" reply. With no access token a login starts, and backupAfterLogin or restoreAfterLogin lets
 * the login callback resume that request.
 */
package com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.backup.BackupCallback;
import com.milelia.musicplayer.streamplayer.backup.BackupManager;
import com.milelia.musicplayer.streamplayer.backup.FetchBackupCodeTask;
import com.milelia.musicplayer.streamplayer.backup.RestoreBackupTask;
import com.milelia.musicplayer.streamplayer.backup.RestoreCallback;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.common.ListenerTags;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity.ActionSheetLauncher;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.BackupRestoreSheet;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.RestoreConfirmSheet;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BackupTranferActivity extends BaseActivity {
    /**
     * Set from the stored "BACKUPDATE" in onCreate and rewritten after each successful backup.
     */
    TextView lastBackupText;
    /**
     * One HUD shared by every flow; callbacks dismiss it only while the activity is not finishing
     * and it is still showing, so a callback whose flow never showed it does nothing to it.
     */
    KProgressHUD progressHud;
    private LinearLayout backupCodeLayout;
    private LinearLayout restoreBackupLayout;
    private LinearLayout facebookLoginLayout;
    private LoginButton facebookLoginButton;
    private LinearLayout previousBackupLayout;
    private TextView codeText;

    /**
     * Receives the activity results forwarded in onActivityResult; without that forwarding the
     * login callback registered in onCreate would not run.
     */
    private CallbackManager callbackManager;

    /**
     * Empty until onCreate replaces it with the stored "BACKUPCODE" value, which is null until the
     * fetch callback sets it.
     */
    private String backupCode = "";

    /**
     * Set just before a login started by a Facebook backup request; the login success handler
     * clears it and runs that backup.
     */
    private boolean backupAfterLogin = false;
    private boolean restoreAfterLogin = false;

    /**
     * Registered in onCreate for both the backup and the restore tag and unregistered in
     * onDestroy, so it only acts while this activity exists.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returns 0 only for equal strings, so this matches the backup tag exactly.
            if (intent.getAction().compareTo(ListenerTags.backupListenerTag) == 0) {
                // An intent without the extra yields -1, which matches neither route and is
                // ignored.
                int action = intent.getIntExtra("action", -1);
                if (action == 1) {
                    // backup with backup code
                    final String backupCode = BackupTranferActivity.this.backupCode;
                    progressHud.show();
                    BackupManager backupManager = BackupManager.getInstance(BackupTranferActivity.this);
                    BackupCallback backupCallback = new BackupCallback() {
                        @Override
                        public void onResult(Error error, String code) {
                            try {
                                // The activity may be finishing by the time the reply arrives;
                                // dismissing only then and only when showing avoids touching a HUD
                                // that is gone or hidden.
                                if (!isFinishing() && progressHud != null && progressHud.isShowing()) {
                                    progressHud.dismiss();
                                }

                                if (error != null) {
                                    // Backup fail
                                    Toast.makeText(BackupTranferActivity.this, "Cannot backup. Make sure you have a strong Internet connection and try again.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Backup successfully
                                    Toast.makeText(BackupTranferActivity.this, R.string.backup_successfully, Toast.LENGTH_SHORT).show();
                                    // Formatted in the default locale's date-time style and stored
                                    // as that text, so onCreate shows it back unchanged.
                                    String formattedDate = DateFormat.getDateTimeInstance().format(new Date());

                                    HDApplication.getInstance().getPrefs().putString("BACKUPDATE", formattedDate);
                                    lastBackupText.setText(String.format(getString(R.string.last_backed_up) + " " + formattedDate));
                                    // The code joins the previous codes that PreviousBackupActivity lists.
                                    SharedPreferences codePrefs = getSharedPreferences("BACKUP_CODE", Context.MODE_PRIVATE);
                                    // The set from getStringSet is copied before adding, since
                                    // that instance is not meant to be modified; being a set, a
                                    // code backed up twice is stored once.
                                    Set<String> codes = new HashSet<>(codePrefs.getStringSet("CODES", new HashSet<String>()));
                                    codes.add(backupCode);
                                    codePrefs.edit().putStringSet("CODES", codes).apply();
                                }
                            } catch (Exception e) {
                                Toast.makeText(BackupTranferActivity.this, "Cannot backup. Make sure you have a strong Internet connection and try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The HUD shown above is dismissed only inside backupCallback, so this chain
                    // must end by calling it for the spinner to go away.
                    RestoreCallback restoreCallback = new RestoreCallback(backupManager, backupCallback, backupCode);
                    RestoreBackupTask backupTask = new RestoreBackupTask(backupManager, backupCode, restoreCallback);
                    backupTask.execute();
                }
                if (action == 2) {
                    // backup with fb
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // do backup to server here
                        final String backupCode = AccessToken.getCurrentAccessToken().getUserId();
                        progressHud.show();
                        BackupManager backupManager = BackupManager.getInstance(BackupTranferActivity.this);
                        BackupCallback backupCallback = new BackupCallback() {
                            @Override
                            public void onResult(Error error, String code) {
                                try {
                                    if (!isFinishing() && progressHud != null && progressHud.isShowing()) {
                                        progressHud.dismiss();
                                    }
                                    if (error != null) {
                                        // Backup fail
                                        Toast.makeText(BackupTranferActivity.this, "Cannot backup. Make sure you have a strong Internet connection and try again.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Backup successfully
                                        Toast.makeText(BackupTranferActivity.this, R.string.backup_successfully, Toast.LENGTH_SHORT).show();

                                        // Unlike the code route, this success path records only
                                        // the date and does not add the user id to the "CODES"
                                        // set, so Facebook backups never appear in
                                        // PreviousBackupActivity.
                                        String formattedDate = DateFormat.getDateTimeInstance().format(new Date());

                                        HDApplication.getInstance().getPrefs().putString("BACKUPDATE", formattedDate);
                                        lastBackupText.setText(String.format(getString(R.string.last_backed_up) + " " + formattedDate));
                                    }
                                } catch (Exception e) {
                                    // Backup fail
                                    Toast.makeText(BackupTranferActivity.this, "Cannot backup. Make sure you have a strong Internet connection and try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        RestoreCallback restoreCallback = new RestoreCallback(backupManager, backupCallback, backupCode);
                        RestoreBackupTask backupTask = new RestoreBackupTask(backupManager, backupCode, restoreCallback);
                        backupTask.execute();
                    } else {
                        // The flag is set before the login starts so the login callback knows to
                        // back up once a token arrives.
                        backupAfterLogin = true;
                        LoginManager.getInstance().logInWithReadPermissions(BackupTranferActivity.this, Arrays.asList("public_profile"));
                    }
                }
            } else if (intent.getAction().compareTo(ListenerTags.restoreListenerTag) == 0) {
                int action = intent.getIntExtra("action", -1);
                if (action == 1) {
                    // The code route only opens RestoreBackupActivity, where the user types the
                    // code to check.
                    startActivity(new Intent(BackupTranferActivity.this, RestoreBackupActivity.class));
                }
                if (action == 2) {
                    // restore with fb
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // check for a backup on the server
                        BackupManager.getInstance(BackupTranferActivity.this).checkExists(AccessToken.getCurrentAccessToken().getUserId(), new BackupCallback() {
                            @Override
                            public void onResult(Error error, String code) {
                                try {
                                    if (!isFinishing() && progressHud != null && progressHud.isShowing()) {
                                        progressHud.dismiss();
                                    }
                                    if (error != null) {
                                        // can't restore no backup
                                        Toast.makeText(BackupTranferActivity.this, "No backup found!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Only a reply containing "YES" counts as a backup; any
                                        // other text, or an error, shows "No backup found!", and a
                                        // null reply throws into the catch below with the same
                                        // toast.
                                        if (code.contains("YES")) {
                                            BottomSheetDialogFragment restoreConfirmSheet = new RestoreConfirmSheet();
                                            Bundle bundle = new Bundle();
                                            // The confirm sheet gets the user id as its backup
                                            // code, the same value the Facebook backup stored
                                            // under.
                                            bundle.putString("BackupCode", AccessToken.getCurrentAccessToken().getUserId());
                                            restoreConfirmSheet.setArguments(bundle);
                                            restoreConfirmSheet.show(getSupportFragmentManager(), restoreConfirmSheet.getTag());
                                        } else {
                                            Toast.makeText(BackupTranferActivity.this, "No backup found!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(BackupTranferActivity.this, "No backup found!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                    } else {
                        // Set only here, before login, so a successful login continues the restore
                        // and a later manual login does not.
                        restoreAfterLogin = true;
                        LoginManager.getInstance().logInWithReadPermissions(BackupTranferActivity.this, Arrays.asList("public_profile"));
                    }
                }
            }
        }
    };

    private ScreenTracker screenTracker;

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is created on the first resume and reused on each later resume.
        if (screenTracker == null)
            screenTracker = new ScreenTracker(this);
        screenTracker.trackScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_tranfer);

        // Built once per activity and reused by every backup, fetch and restore callback.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(new ProgressBar(this))
                .setLabel(getString(R.string.please_wait));

        // Init loading hud
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);

        backupCodeLayout = (LinearLayout) findViewById(R.id.llBackupCode);
        backupCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup and restore layouts build the same sheet and differ only in their two
                // labels and the isactionbackup flag (true here, false below).
                BackupRestoreSheet backupRestoreSheet = new BackupRestoreSheet();
                Bundle bundle = new Bundle();
                bundle.putString("textaction1", "Backup Songs With Code");
                bundle.putString("textaction2", "Backup Songs With Facebook");
                bundle.putBoolean("isactionbackup", true);
                backupRestoreSheet.setArguments(bundle);
                // Launched with the application context rather than this activity.
                ActionSheetLauncher.launch(getApplicationContext(), backupRestoreSheet);
            }
        });
        restoreBackupLayout = (LinearLayout) findViewById(R.id.llRestoreBackup);
        restoreBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupRestoreSheet backupRestoreSheet = new BackupRestoreSheet();
                Bundle bundle = new Bundle();
                bundle.putString("textaction1", "Restore Songs With Code");
                bundle.putString("textaction2", "Restore Songs With Facebook");
                bundle.putBoolean("isactionbackup", false);
                backupRestoreSheet.setArguments(bundle);
                ActionSheetLauncher.launch(getApplicationContext(), backupRestoreSheet);
            }
        });
        previousBackupLayout = (LinearLayout) findViewById(R.id.llPreviousBackup);
        previousBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of codes saved by earlier code backups.
                startActivity(new Intent(BackupTranferActivity.this, PreviousBackupActivity.class));
            }
        });

        codeText = (TextView) findViewById(R.id.code_backup);
        codeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press copies whatever the code text shows; returning true consumes the
                // press so no normal click follows.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                android.content.ClipData clip = android.content.ClipData.newPlainText("CODE_BACKUP", codeText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(BackupTranferActivity.this, "Backup Code copied to Clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        lastBackupText = (TextView) findViewById(R.id.tvLastBackup);

        // Both a missing and an empty stored date count as no backup.
        String lastBackupDate = HDApplication.getInstance().getPrefs().getString("BACKUPDATE", null);
        if (lastBackupDate != null && lastBackupDate.length() > 0) {
            lastBackupText.setText(String.format(getString(R.string.last_backed_up) + " " + lastBackupDate));
        } else {
            lastBackupText.setText("You don’t have any back-up.");
        }

        // A null here means no code was stored yet, so one is fetched; on an error nothing is
        // stored, the field stays null, and the next onCreate fetches again.
        backupCode = HDApplication.getInstance().getPrefs().getString("BACKUPCODE", null);
        if (backupCode == null) {
            progressHud.show();
            BackupManager backupManager = BackupManager.getInstance(this);
            BackupCallback backupCallback = new BackupCallback() {
                @Override
                public void onResult(Error error, String code) {
                    try {
                        if (!isFinishing() && progressHud != null && progressHud.isShowing()) {
                            progressHud.dismiss();
                        }

                        if (error == null) {
                            // fetch success
                            codeText.setText(code);
                            // The field is updated as well as the prefs, so a code backup started
                            // later in this session uses the fetched code.
                            backupCode = code;
                            HDApplication.getInstance().getPrefs().putString("BACKUPCODE", backupCode);
                        }
                    } catch (Exception e) {
                        Toast.makeText(BackupTranferActivity.this, "Can't get backup id!", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            FetchBackupCodeTask task = new FetchBackupCodeTask(backupManager, backupCallback);
            task.execute();
        } else {
            codeText.setText(backupCode);
        }

        facebookLoginLayout = (LinearLayout) findViewById(R.id.llLoginFacebook);
        facebookLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        // The manager that onActivityResult feeds, tying the login result back to the callback
        // registered next.
        callbackManager = new CallbackManagerImpl();

        // The callback is registered on the shared LoginManager, so it also runs for logins
        // started from the login layout, where both flags are normally false and nothing further
        // happens.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                LoginResult loginResult = (LoginResult) result;
                if (backupAfterLogin) {
                    // Cleared before the backup starts so a later login does not repeat it.
                    backupAfterLogin = false;
                    // do backup to server here
                    String backupCode = loginResult.getAccessToken().getUserId();
                    progressHud.show();
                    BackupManager backupManager = BackupManager.getInstance(BackupTranferActivity.this);
                    BackupCallback backupCallback = new BackupCallback() {
                        @Override
                        public void onResult(Error error, String code) {
                            try {
                                if (!isFinishing() && progressHud != null && progressHud.isShowing()) {
                                    progressHud.dismiss();
                                }
                                if (error != null) {
                                    // Backup fail
                                    Toast.makeText(BackupTranferActivity.this, "Cannot backup. Make sure you have a strong Internet connection and try again.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Backup successfully
                                    Toast.makeText(BackupTranferActivity.this, R.string.backup_successfully, Toast.LENGTH_SHORT).show();
                                    // Like the Facebook route in the receiver, this records only
                                    // the date and does not add the user id to the saved codes.
                                    String formattedDate = DateFormat.getDateTimeInstance().format(new Date());

                                    HDApplication.getInstance().getPrefs().putString("BACKUPDATE", formattedDate);
                                    lastBackupText.setText(String.format(getString(R.string.last_backed_up) + " " + formattedDate));
                                }
                            } catch (Exception e) {
                                // Backup fail
                                Toast.makeText(BackupTranferActivity.this, "Cannot backup. Make sure you have a strong Internet connection and try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    RestoreCallback restoreCallback = new RestoreCallback(backupManager, backupCallback, backupCode);
                    RestoreBackupTask backupTask = new RestoreBackupTask(backupManager, backupCode, restoreCallback);
                    backupTask.execute();
                }

                // Checked independently of backupAfterLogin, so one login can resume either
                // pending request.
                if (restoreAfterLogin) {
                    // Cleared before the check so this success handler resumes the restore only
                    // once.
                    restoreAfterLogin = false;
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // check for a backup on the server
                        BackupManager.getInstance(BackupTranferActivity.this).checkExists(AccessToken.getCurrentAccessToken().getUserId(), new BackupCallback() {
                            @Override
                            public void onResult(Error error, String code) {
                                try {
                                    if (!isFinishing() && progressHud != null && progressHud.isShowing()) {
                                        progressHud.dismiss();
                                    }
                                    if (error != null) {
                                        // can't restore no backup
                                        Toast.makeText(BackupTranferActivity.this, "No backup found!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (code.contains("YES")) {

                                            BottomSheetDialogFragment restoreConfirmSheet = new RestoreConfirmSheet();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("BackupCode", AccessToken.getCurrentAccessToken().getUserId());
                                            restoreConfirmSheet.setArguments(bundle);
                                            restoreConfirmSheet.show(getSupportFragmentManager(), restoreConfirmSheet.getTag());
                                        } else {
                                            Toast.makeText(BackupTranferActivity.this, "No backup found!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(BackupTranferActivity.this, "No backup found!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(BackupTranferActivity.this, Arrays.asList("public_profile"));
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same layout logs in when there is no token and logs out when there is one.
                if (AccessToken.getCurrentAccessToken() != null) {
                    // If user login then facebookLoginLayout click will become logout with FB
                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(BackupTranferActivity.this, Arrays.asList("public_profile"));
                }
            }
        });

        // The same receiver is registered under two filters; the single unregisterReceiver in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new
                IntentFilter(ListenerTags.backupListenerTag));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new
                IntentFilter(ListenerTags.restoreListenerTag));

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches this activity while it is
        // being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to callbackManager first so a Facebook login result reaches the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }
}
