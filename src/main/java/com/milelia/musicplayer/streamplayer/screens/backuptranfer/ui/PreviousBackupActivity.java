/*
 * Lists the backup codes that code backups saved under "CODES" in the "BACKUP_CODE" prefs, one
 * button per code, and opens RestoreConfirmSheet for the code whose button was tapped last. The
 * adapter records that tap in chosenCode, and the restore_save menu item reads it.
 */
package com.milelia.musicplayer.streamplayer.screens.backuptranfer.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.backuptranfer.list.PreviousBackupAdapter;
import com.milelia.musicplayer.streamplayer.screens.backuptranfer.list.PreviousBackupItem;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.RestoreConfirmSheet;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PreviousBackupActivity extends AppCompatActivity {
    ListView listView;
    PreviousBackupAdapter previousBackupAdapter;
    /**
     * Filled once in onCreate; the adapter is given this same list.
     */
    ArrayList<PreviousBackupItem> codes = new ArrayList<PreviousBackupItem>();
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previous_backup_activity);

        listView = (ListView) findViewById(R.id.list_previous);
        prefs = getSharedPreferences("BACKUP_CODE", Context.MODE_PRIVATE);

        // Null when nothing was ever saved, which leaves the list empty; rows follow the set's
        // iteration order, not the order of the backups.
        Set<String> set = prefs.getStringSet("CODES", null);
        if (set != null && set.size() > 0) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                // Each code becomes its own item, so the adapter renders exactly one button per
                // stored code.
                PreviousBackupItem item = new PreviousBackupItem();
                item.code = iterator.next();
                codes.add(item);
            }
        }

        // The adapter inflates rows and shows toasts with the application context passed here.
        previousBackupAdapter = new PreviousBackupAdapter(getApplicationContext(), codes);
        listView.setAdapter(previousBackupAdapter);
        // Tracked once per creation, unlike BackupTranferActivity, which tracks on every resume.
        new ScreenTracker(this).trackScreen(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restore_backup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // restore_save opens RestoreConfirmSheet for the code tapped last. Any other item,
        // including up/home, goes back.
        if (item.getItemId() == R.id.restore_save) {
            BottomSheetDialogFragment restoreConfirmSheet = new RestoreConfirmSheet();
            Bundle bundle = new Bundle();
            // Passes chosenCode as is, so a restore before any tap sends null as the code.
            bundle.putString("BackupCode", previousBackupAdapter.chosenCode);
            restoreConfirmSheet.setArguments(bundle);
            restoreConfirmSheet.show(getSupportFragmentManager(), restoreConfirmSheet.getTag());
        } else {
            onBackPressed();
        }
        return true;
    }
}
