/*
 * Checks where the splash screen sends each launch: sign-in on a first run, which also stamps the
 * launch prefs; the home hub on later runs and for a signed-in user; sign-in again when that
 * screen closes with no result; and an error dialog when the database is at an old version. Each
 * test drives a fresh Device, and the session is ended after every test.
 */
package com.milelia.musicplayer.streamplayer.screens.splash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.milelia.musicplayer.streamplayer.MainActivityNavi;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.screens.login.FacebookLoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @After
    public void signOut() {
        // Without this the token from the sign-in test would carry into later tests and send their
        // first launch past sign-in.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void firstRunShowsSignInAndSkipOpensTheHomeHub() {
        Device device = new Device();
        device.launch();
        assertEquals(FacebookLoginActivity.class, device.top().getClass());
        // Read with default true, a missing key counts as a first run, so the launch must have
        // written false.
        assertFalse(HDApplication.getInstance().getPrefs().getBoolean("FirstTimeLaunchFBLogin", true));
        // Expects the form of 2020-01-02 03:04:05.
        assertTrue(HDApplication.getInstance().getPrefs().getString("InitializeDate", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        device.tap("btnSkip");
        assertEquals(MainActivityNavi.class, device.top().getClass());
        assertTrue(device.top().findViewById(com.milelia.musicplayer.streamplayer.R.id.foryou).isShown());
    }

    @Test
    public void laterRunOpensTheHomeHubDirectly() {
        // With both keys set before launch the app treats this as a later run, and the last check
        // shows the stamp is kept.
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        HDApplication.getInstance().getPrefs().putString("InitializeDate", "2020-01-02 03:04:05");
        Device device = new Device();
        device.launch();
        assertEquals(MainActivityNavi.class, device.top().getClass());
        assertEquals("2020-01-02 03:04:05", HDApplication.getInstance().getPrefs().getString("InitializeDate", ""));
    }

    @Test
    public void signInOpensTheHomeHubAndASignedInUserIsNotHeldOnTheSignInScreen() {
        Device device = new Device();
        device.launch();
        device.tap("loginFBReal");
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals(MainActivityNavi.class, device.top().getClass());

        // With the flag back at true, reaching the hub shows the current token outweighs the
        // first-run flag.
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", true);
        // A new Device has an empty back stack, so launch sends the launcher intent afresh.
        Device again = new Device();
        again.launch();
        assertEquals(MainActivityNavi.class, again.top().getClass());
    }

    @Test
    public void aSignInScreenClosedWithoutAnswerIsShownAgainAndAnAnswerWithoutDataOpensTheHub() {
        Device device = new Device();
        device.launch();
        Activity first = device.top();
        // No result is set; settle removes the activity and hands its result to the splash that
        // started it.
        first.finish();
        device.settle();
        assertNotSame(first, device.top());
        assertEquals(FacebookLoginActivity.class, device.top().getClass());
        assertEquals(1, device.top().getIntent().getIntExtra("ActivityId", -1));

        device.top().setResult(Activity.RESULT_OK);
        device.top().finish();
        device.settle();
        assertEquals(MainActivityNavi.class, device.top().getClass());
    }

    @Test
    public void aFailedDatabaseUpgradeShowsTheErrorDialogWhoseOkClosesTheSplash() {
        HDApplication app = HDApplication.getInstance();
        // openOrCreateDatabase needs the folder, which may not exist until the app writes a
        // database.
        app.getDatabasePath("musinowdb").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("musinowdb"), null);
        // Version 1 sends the app's open down its upgrade path, which this test expects to fail.
        old.setVersion(1);
        old.close();

        Device device = new Device();
        device.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Context splash = dialog.getContext();
        // The dialog's context may wrap the activity, so base contexts are unwrapped to reach the
        // splash.
        while (!(splash instanceof SplashActivity)) {
            splash = ((ContextWrapper) splash).getBaseContext();
        }
        assertTrue(Views.text(dialog.getWindow().getDecorView()).contains("Error..."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(((Activity) splash).isDestroyed());
        // The failed migration is rolled back, so the next open migrates again.
        old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("musinowdb"), null);
        assertEquals(1, old.getVersion());
        old.close();
    }
}
