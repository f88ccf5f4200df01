package com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.call;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.row;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.snapshot;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.LibraryData;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BackupTranferActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Before
    public void signedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    final HDTrackModel[] tracks = LibraryData.tracks();
    final HDTrackModel paper = tracks[0], tram = tracks[1], city = tracks[2];
    final HDTrackModel harbor = track("Ud7iO2pAs5F", "harbor Lights", "Nora Quay");

    /** A library of two playlists besides My Library. */
    void library() {
        add(1, paper, tram);
        playlist("Road Trip", city, paper);
        playlist("Jazz", harbor);
    }

    static Device openBackup() {
        Device device = new Device();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), BackupTranferActivity.class));
        return device;
    }

    static String code(Device device) {
        return ((TextView) device.top().findViewById(R.id.code_backup)).getText().toString();
    }

    /** Backup row, then the sheet's choice: 1 under the code, 2 under the signed-in account. */
    static void backUp(Device device, String choice) {
        device.tap("llBackupCode");
        device.tap(choice);
    }

    /** Restore row, code choice, then the code typed on the restore screen. */
    static void restoreByCode(Device device, String code) {
        device.tap("llRestoreBackup");
        device.tap("mrAction1");
        ((EditText) device.top().findViewById(R.id.text_input_passcode)).setText(code);
        device.tap("restore_save");
    }

    @Test
    public void backUpUnderTheCodeThenOverwriteRestoreGivesBackTheSameLibrary() {
        library();
        String before = snapshot();
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        Device device = new Device();
        device.launch();
        device.tap("more");
        device.tap(row((RecyclerView) device.top().findViewById(R.id.rvMore), "Backup & transfer").findViewById(R.id.lnMoreItem));
        String code = code(device);
        assertTrue(code, code.matches("[0-9]{9}"));
        assertEquals(code, HDApplication.getInstance().getPrefs().getString("BACKUPCODE", null));
        assertEquals("You don’t have any back-up.", ((TextView) device.top().findViewById(R.id.tvLastBackup)).getText().toString());
        device.top().findViewById(R.id.code_backup).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) device.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        backUp(device, "mrAction1");
        assertEquals("Backup successfully", ShadowToast.getTextOfLatestToast());
        String date = HDApplication.getInstance().getPrefs().getString("BACKUPDATE", null);
        assertEquals("Last backed up: " + date, ((TextView) device.top().findViewById(R.id.tvLastBackup)).getText().toString());
        device.tap("llPreviousBackup");
        assertEquals(code + "\n", Views.text(device.top().findViewById(R.id.list_previous)));
        device.back();

        call(cb -> PlaylistManager.deletePlaylist(2, cb));
        add(1, track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe"));
        restoreByCode(device, code);
        device.tap("btnOverwritebackup");
        assertEquals("Restore success!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, snapshot());
        device.back();
        device.back();
        device.tap("tabLibrary");
        assertEquals("All My Music\n4 songs\nMy Library\n2 songs\nRecently Added\n4 songs\nPlaylists\nRoad Trip\n2 songs\nEdit\n"
                + "Jazz\n1 song\nEdit\n", Views.text(device.top().findViewById(R.id.rvLeftMenu)));
        // The code was fetched once: the screen shows it again.
        device.tap("tabMore");
        device.tap(row((RecyclerView) device.top().findViewById(R.id.rvMore), "Backup & transfer").findViewById(R.id.lnMoreItem));
        assertEquals(code, code(device));
    }

    @Test
    public void aPreviousCodeMergesIntoALibraryThatHoldsSomeOfItsTracks() {
        library();
        Device device = openBackup();
        String code = code(device);
        backUp(device, "mrAction1");
        call(cb -> PlaylistManager.deletePlaylist(2, cb));
        call(cb -> PlaylistManager.deletePlaylist(3, cb));
        long chill = playlist("Chill", track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe"));
        device.tap("llPreviousBackup");
        device.tap(row((ViewGroup) device.top().findViewById(R.id.list_previous), code).findViewById(R.id.btnPreviousItem));
        device.tap("restore_save");
        device.tap("btnMergeBackup");
        assertEquals("Restore success!", ShadowToast.getTextOfLatestToast());
        assertEquals("My Library: [Paper Lanterns, Late Tram Home]\nChill: [Blue Smoke]\nRoad Trip: [City Pulse, Paper Lanterns]\n"
                + "Jazz: [harbor Lights]\n[Blue Smoke, City Pulse, harbor Lights, Late Tram Home, Paper Lanterns]", snapshot());
        assertEquals(4, chill);
    }

    @Test
    public void anUnknownCodeFindsNoBackupAndABrokenOneFailsTheRestore() throws Exception {
        library();
        String before = snapshot();
        Device device = openBackup();
        restoreByCode(device, "no-such-backup");
        assertEquals("No Backup Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(RestoreBackupActivity.class, device.top().getClass());

        device.back();
        String code = code(device);
        URL file = new URL("https://cloudstore.example/files/" + code);
        HttpURLConnection put = (HttpURLConnection) file.openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"tracks\": []}".getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
        restoreByCode(device, code);
        device.tap("btnMergeBackup");
        assertEquals("Restore failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, snapshot());
    }

    @Test
    public void aFailedUploadIsReportedAsAFailure() {
        library();
        Device device = openBackup();
        String code = code(device);
        // The export is written to the cache before it is uploaded: a folder in its place fails it.
        new File(device.top().getCacheDir(), code).mkdirs();
        backUp(device, "mrAction1");
        assertEquals("Cannot backup. Make sure you have a strong Internet connection and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(HDApplication.getInstance().getPrefs().getString("BACKUPDATE", null));
        assertNull(device.top().getSharedPreferences("BACKUP_CODE", Context.MODE_PRIVATE).getStringSet("CODES", null));
    }

    @Test
    public void theAccountRowSignsInAndOutAndARestoreAskedBeforeSignInRunsAfterIt() {
        library();
        String before = snapshot();
        Device device = openBackup();
        device.tap("llLoginFacebook");
        assertEquals(LoginManager.LOCAL_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
        device.tap("llLoginFacebook");
        assertNull(AccessToken.getCurrentAccessToken());

        backUp(device, "mrAction2");
        assertEquals(LoginManager.LOCAL_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
        assertEquals("Backup successfully", ShadowToast.getTextOfLatestToast());
        device.tap("llLoginFacebook");
        call(cb -> PlaylistManager.deletePlaylist(3, cb));
        device.tap("llRestoreBackup");
        device.tap("mrAction2");
        device.tap("btnOverwritebackup");
        assertEquals("Restore success!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, snapshot());
        // Signed in, a restore asks nothing more of a later sign-in.
        device.tap("llRestoreBackup");
        device.tap("mrAction2");
        int dialogs = ShadowDialog.getShownDialogs().size();
        device.tap("llLoginFacebook");
        device.tap("llLoginFacebook");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
