/*
 * Tests the backup and transfer screens against a backup server reached over HTTP. Every test
 * starts signed out with My Library holding two tracks, plus Road Trip and Jazz, and saves the
 * snapshot() of that library in before. Backing up is done under the screen's nine-digit code or
 * under the signed-in account. Restoring is done by typed code, by a previous code or by account,
 * and then by merge or overwrite. Each step waits on helpers that poll until the progress HUD
 * closes, a confirm sheet shows, or a new toast appears. Most restores are checked by comparing
 * snapshot() with before.
 */
package com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.PlaylistManager;
import com.milelia.musicplayer.streamplayer.host.Device;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BackupTranferActivityTest {
    /**
     * The toast text expected when a backup upload fails.
     */
    static final String FAILED = "Cannot backup. Make sure you have a strong Internet connection and try again.";
    /**
     * The library snapshot taken before each test. Restores that fail, or that overwrite from an
     * earlier backup, must leave the library equal to it.
     */
    String before;

    /** Signed out, with a library of two playlists besides My Library. */
    @Before
    public void library() {
        // A null access token starts every test signed out.
        AccessToken.setCurrentAccessToken(null);
        HDTrackModel paper = paper();
        add(1, paper, tram());
        // Paper Lanterns is in both My Library and Road Trip, so a restore must rebuild a track
        // that two playlists share.
        playlist("Road Trip", city(), paper);
        playlist("Jazz", harbor());
        before = snapshot();
    }

    static Device openBackup() {
        Device device = start(new Intent(RuntimeEnvironment.getApplication(), BackupTranferActivity.class));
        done(device);
        return device;
    }

    /** Waits until the screen's progress HUD is gone: the server's answers are in. */
    static void done(Device device) {
        // Done when no dialog has been shown, or when the latest one is no longer showing.
        Playing.await(device, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The Backup or Restore row, then the sheet's choice: mrAction1 the code, mrAction2 the account. */
    static void choose(Device device, String row, String choice) {
        device.tap(row);
        device.tap(choice);
        done(device);
    }

    /** Taps Overwrite or Merge on the restore sheet and waits for the restore. */
    static void restore(Device device, String button) {
        device.tap(button);
        done(device);
    }

    /** Waits for the server's answer to a restore request: the confirm sheet, or a toast. */
    static void sheetOrToast(Device device, int toasts) {
        // Either a bottom sheet is showing, or the toast count has risen past the count taken
        // before the request.
        Playing.await(device, () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing()
                || ShadowToast.shownToastCount() > toasts);
    }

    static void restoreByCode(Device device, String code) {
        choose(device, "llRestoreBackup", "mrAction1");
        type(device, R.id.text_input_passcode, code);
        // Counted before the tap, so a toast left over from an earlier step cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        device.tap("restore_save");
        sheetOrToast(device, toasts);
    }

    /** Restore under the signed-in account: waits for its confirm sheet, or a toast. */
    static void restoreByAccount(Device device) {
        int toasts = ShadowToast.shownToastCount();
        device.tap("llRestoreBackup");
        device.tap("mrAction2");
        sheetOrToast(device, toasts);
    }

    /** Puts this text on the server as the backup under the code, as an upload does. */
    static void upload(String code, String backup) throws Exception {
        // Writes straight to the server path for the code, so later restores read this text in
        // place of a real backup. Any status other than 200 fails the test.
        HttpURLConnection put = (HttpURLConnection) new URL("https://cloudstore.example/files/" + code).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(backup.getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
    }

    static void openFromMoreTab(Device device) {
        device.tap("tabMore");
        tapRow(device, R.id.rvMore, "Backup & transfer", 0);
    }

    @Test
    public void backUpUnderTheCodeThenOverwriteRestoreGivesBackTheSameLibrary() {
        Device device = start(null);
        device.tap("more");
        openFromMoreTab(device);
        done(device);
        String code = text(device, R.id.code_backup);
        // The code is nine digits and is also saved under BACKUPCODE in the app's preferences.
        assertTrue(code, code.matches("[0-9]{9}"));
        assertEquals(code, HDApplication.getInstance().getPrefs().getString("BACKUPCODE", null));
        assertEquals("You don’t have any back-up.", text(device, R.id.tvLastBackup));
        // A long press copies the code to the clipboard.
        device.top().findViewById(R.id.code_backup).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) device.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(device, "llBackupCode", "mrAction1");
        assertEquals("Backup successfully", ShadowToast.getTextOfLatestToast());
        // The last-backup line shows the BACKUPDATE value saved by the successful backup.
        assertEquals("Last backed up: " + HDApplication.getInstance().getPrefs().getString("BACKUPDATE", null),
                text(device, R.id.tvLastBackup));
        device.tap("llPreviousBackup");
        assertEquals(code + "\n", text(device, R.id.list_previous));
        device.back();

        // The library is changed in two ways after the backup, dropping playlist 2 and adding a
        // new track. An overwrite restore must undo both and match before exactly.
        call(cb -> PlaylistManager.deletePlaylist(2, cb));
        add(1, track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe"));
        restoreByCode(device, code);
        restore(device, "btnOverwritebackup");
        assertEquals("Restore success!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, snapshot());
        device.back();
        device.back();
        device.tap("tabLibrary");
        // After the restore, All My Music counts four songs, My Library two and Recently Added
        // four. Jazz's single song is shown as "1 song".
        assertEquals("All My Music\n4 songs\nMy Library\n2 songs\nRecently Added\n4 songs\nPlaylists\nRoad Trip\n2 songs\nEdit\n"
                + "Jazz\n1 song\nEdit\n", text(device, R.id.rvLeftMenu));
        // The code was fetched once: the screen shows it again.
        openFromMoreTab(device);
        assertEquals(code, text(device, R.id.code_backup));
    }

    @Test
    public void aPreviousCodeMergesIntoALibraryThatHoldsSomeOfItsTracks() {
        Device device = openBackup();
        String code = text(device, R.id.code_backup);
        choose(device, "llBackupCode", "mrAction1");
        call(cb -> PlaylistManager.deletePlaylist(2, cb));
        call(cb -> PlaylistManager.deletePlaylist(3, cb));
        // Deleting playlists 2 and 3 makes the new Chill playlist id 4.
        assertEquals(4, playlist("Chill", track("Em1nB4vCx7J", "Blue Smoke", "Ada Lowe")));
        device.tap("llPreviousBackup");
        tapRow(device, R.id.list_previous, code, R.id.btnPreviousItem);
        device.tap("restore_save");
        restore(device, "btnMergeBackup");
        assertEquals("Restore success!", ShadowToast.getTextOfLatestToast());
        // Merging keeps Chill and Blue Smoke and adds back Road Trip and Jazz after it. Tracks
        // already stored are not duplicated.
        assertEquals("My Library: [Paper Lanterns, Late Tram Home]\nChill: [Blue Smoke]\nRoad Trip: [City Pulse, Paper Lanterns]\n"
                + "Jazz: [harbor Lights]\n[Blue Smoke, City Pulse, harbor Lights, Late Tram Home, Paper Lanterns]", snapshot());
    }

    @Test
    public void anUnknownCodeFindsNoBackupAndABrokenOneFailsTheRestore() throws Exception {
        Device device = openBackup();
        String code = text(device, R.id.code_backup);
        restoreByCode(device, "no-such-backup");
        // An unknown code gives the "No Backup Found!" toast and leaves the user on the restore
        // screen.
        assertEquals("No Backup Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(RestoreBackupActivity.class, device.top().getClass());

        // A backup whose tracks array is empty still loads, yet the merge must report failure and
        // leave the library untouched.
        upload(code, "{\"tracks\": []}");
        device.back();
        restoreByCode(device, code);
        restore(device, "btnMergeBackup");
        assertEquals("Restore failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, snapshot());
    }

    @Test
    public void aBlankOrMalformedBackupFailsBothRestoresAndKeepsTheLibrary() throws Exception {
        Device device = openBackup();
        String code = text(device, R.id.code_backup);
        // A blank body and a truncated JSON array are each tried with merge and then overwrite,
        // four restores in all. Every one must fail and keep the library.
        for (String backup : new String[] {" ", "{\"tracks\": ["}) {
            upload(code, backup);
            for (String button : new String[] {"btnMergeBackup", "btnOverwritebackup"}) {
                restoreByCode(device, code);
                restore(device, button);
                assertEquals("Restore failed!", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(before, snapshot());
                // Back returns from the restore flow, so the next round can type the code again.
                device.back();
            }
        }
    }

    @Test
    public void aCodeTypedBeforeARotationCanStillBeSaved() {
        ActivityController<RestoreBackupActivity> screen = Robolectric.buildActivity(RestoreBackupActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.text_input_passcode)).setText("123456789");
        // recreate runs the destroy and rebuild a rotation causes. The code typed before it must
        // still enable save.
        screen.recreate();
        assertTrue(screen.get().findViewById(R.id.restore_save).isEnabled());
    }

    @Test
    public void thePreviousCodesScreenToastsTheTappedRowAndFailsARestoreWithoutACode() {
        Set<String> codes = new HashSet<>();
        // Sixty stored codes, 100000000 to 100000059, are more than fit on screen, so scrolling
        // rebinds recycled rows.
        for (int i = 0; i < 60; i++) {
            codes.add(String.valueOf(100000000 + i));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("BACKUP_CODE", Context.MODE_PRIVATE).edit().putStringSet("CODES", codes).commit();
        Device device = start(new Intent(RuntimeEnvironment.getApplication(), PreviousBackupActivity.class));
        // Saving with no code chosen must run a restore that fails.
        device.tap("restore_save");
        restore(device, "btnOverwritebackup");
        assertEquals("Restore failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first row scrolled into view is one that scrolled out at the top, bound anew.
        ListView list = device.top().findViewById(R.id.list_previous);
        int shown = list.getChildCount();
        list.scrollListBy(list.getHeight() / 2);
        device.settle();
        // The first newly revealed row is at list position shown. For example, with ten rows shown
        // and four scrolled off the top, child 6 is at position 4 + 6 = 10.
        View row = list.getChildAt(shown - list.getFirstVisiblePosition());
        device.tap(row.findViewById(R.id.btnPreviousItem));
        // The toast must name the row's current position, not the one from its earlier binding.
        assertEquals("Pos: " + list.getPositionForView(row), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUploadIsReportedAsAFailure() {
        Device device = openBackup();
        // The export is written to the cache before it is uploaded: a folder in its place fails it.
        new File(device.top().getCacheDir(), text(device, R.id.code_backup)).mkdirs();
        choose(device, "llBackupCode", "mrAction1");
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // After the failed upload, neither the backup date nor the list of previous codes is
        // saved.
        assertNull(HDApplication.getInstance().getPrefs().getString("BACKUPDATE", null));
        assertNull(device.top().getSharedPreferences("BACKUP_CODE", Context.MODE_PRIVATE).getStringSet("CODES", null));
    }

    @Test
    public void theAccountRowSignsInAndOutAndARestoreAskedBeforeSignInRunsAfterIt() {
        Device device = openBackup();
        device.tap("llLoginFacebook");
        // The account row toggles: one tap signs in as the SDK's local user, and the next signs
        // out.
        assertEquals(LoginManager.LOCAL_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
        device.tap("llLoginFacebook");
        assertNull(AccessToken.getCurrentAccessToken());

        // Backing up under the account while signed out signs in first, then backs up.
        choose(device, "llBackupCode", "mrAction2");
        assertEquals(LoginManager.LOCAL_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
        assertEquals("Backup successfully", ShadowToast.getTextOfLatestToast());
        device.tap("llLoginFacebook");
        call(cb -> PlaylistManager.deletePlaylist(3, cb));
        // Signed out again and with playlist 3 deleted, a restore by account must run after the
        // sign-in it triggers, and overwriting must bring back before.
        restoreByAccount(device);
        restore(device, "btnOverwritebackup");
        assertEquals("Restore success!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, snapshot());
        // Signed in, a restore asks nothing more of a later sign-in.
        restoreByAccount(device);
        int dialogs = ShadowDialog.getShownDialogs().size();
        device.tap("llLoginFacebook");
        device.tap("llLoginFacebook");
        // Once signed in, signing out and back in must open no further dialogs, so the earlier
        // restore request is not repeated.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
