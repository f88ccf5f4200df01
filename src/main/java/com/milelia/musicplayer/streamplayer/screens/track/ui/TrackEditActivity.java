package com.milelia.musicplayer.streamplayer.screens.track.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

/**
 * Screen for editing the title and artist of one track. Saving broadcasts the edited track
 * locally under the action passed in as "SenderName"; the screen that sent it stores the change.
 */
public class TrackEditActivity extends AppCompatActivity {
    private HDTrackModel track;
    private String senderName;

    private EditText titleInput;
    private EditText artistInput;
    private MenuItem saveMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.track_edit_activity);
        this.setTitle(R.string.track_edit);

        // Get the bundle object that was passed to this activity
        Bundle bundle = getIntent().getExtras();

        // get back the track to edit and the action to answer on
        track = bundle.getParcelable("EditHDTrackModel");
        senderName = bundle.getString("SenderName");

        titleInput = findViewById(R.id.etTrackTitle);
        artistInput = findViewById(R.id.etTrackArtist);
        titleInput.setText(track.getTitle());
        artistInput.setText(track.getArtist());
        titleInput.setSelection(titleInput.getText().length());
        titleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saving is only allowed with a non-blank title; the lists index titles by their
                // first letter.
                if (saveMenuItem != null) {
                    saveMenuItem.setEnabled(s.toString().trim().length() > 0);
                }
            }
        });

        new ScreenTracker(this).trackScreen(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.track_edit_menu, menu);

        // Kept in a field so the text watcher can enable or disable Save as the title changes.
        saveMenuItem = menu.findItem(R.id.track_save);
        saveMenuItem.setEnabled(titleInput.getText().toString().trim().length() > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.track_save) {
            String newTitle = titleInput.getText().toString();
            String newArtist = artistInput.getText().toString();
            // A broadcast is sent only when something changed; the model keeps its id, so the
            // receiver updates the same row.
            if (!newTitle.equals(track.getTitle()) || !newArtist.equals(track.getArtist())) {
                track.title = newTitle;
                track.artist = newArtist;

                Intent intent = new Intent(senderName);
                intent.putExtra("TrackModel", track);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            onBackPressed();
        } else {
            // Any other item closes the screen without saving.
            onBackPressed();
        }

        return true;
    }
}
