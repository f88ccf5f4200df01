/*
 * Shows the radio's current track, artwork, progress, playback state and upcoming titles. onCreate
 * first reads the current state from RadioPlayerManager, then registers radioReceiver. The
 * receiver applies each later broadcast to the same views through showMedia, showQueue and
 * RadioPlayerView, and a close broadcast finishes the screen. The receiver is removed in
 * onDestroy.
 */
package com.milelia.musicplayer.streamplayer.screens.radio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerActions;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full radio player screen, opened from the radio bar. It follows the radio broadcasts: current
 * item (a), progress and duration (b), playback state (c) and queue (d), and closes when the radio
 * closes (e).
 */
public class RadioPlayerActivity extends BaseActivity {

    private RadioPlayerView radioPlayerView;
    private ImageView artworkImage;
    private TextView titleText;
    private TextView artistText;
    private ArrayAdapter<String> queueAdapter;

    private BroadcastReceiver radioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Separate ifs test one action each; an intent carries one action, so at most one
            // branch runs per broadcast.
            if (intent.getAction().compareTo(RadioPlayerActions.currentItemChangedEvent) == 0) {
                showMedia((MediaModel) intent.getParcelableExtra("metadata"));
            }
            if (intent.getAction().compareTo(RadioPlayerActions.durationChangedEvent) == 0) {
                // Both longs are narrowed to int for the view; a missing extra reads as 0.
                radioPlayerView.updateProgress((int) intent.getLongExtra("current", 0), (int) intent.getLongExtra("total", 0));
            }
            if (intent.getAction().compareTo(RadioPlayerActions.playbackStateChangedEvent) == 0) {
                radioPlayerView.updatePlaybackState(intent.getIntExtra("state", 0));
            }
            if (intent.getAction().compareTo(RadioPlayerActions.queueChangedEvent) == 0) {
                // A null or absent list is handled by showQueue and shows an empty queue.
                ArrayList<MediaModel> queue = intent.getParcelableArrayListExtra("queue");
                showQueue(queue);
            }
            if (intent.getAction().compareTo(RadioPlayerActions.radioPlayerCloseEvent) == 0) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);
        radioPlayerView = findViewById(R.id.radioPlayerView);
        artworkImage = findViewById(R.id.ivRadioArtwork);
        titleText = findViewById(R.id.tvRadioTitle);
        artistText = findViewById(R.id.tvRadioArtist);
        // The list starts empty; showQueue replaces its contents with titles.
        queueAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lvRadioQueue)).setAdapter(queueAdapter);

        // Broadcasts only report changes, so the screen starts from the radio's current state.
        RadioPlayerManager manager = RadioPlayerManager.InstanceHolder.getInstance();
        showMedia(manager.getCurrentMedia());
        radioPlayerView.updatePlaybackState(manager.getPlaybackState());
        // With no service the queue stays empty until a queueChangedEvent arrives.
        if (manager.service != null) {
            showQueue(manager.service.queue.getUpcomingTracks());
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RadioPlayerActions.currentItemChangedEvent);
        intentFilter.addAction(RadioPlayerActions.durationChangedEvent);
        intentFilter.addAction(RadioPlayerActions.playbackStateChangedEvent);
        intentFilter.addAction(RadioPlayerActions.queueChangedEvent);
        intentFilter.addAction(RadioPlayerActions.radioPlayerCloseEvent);
        // LocalBroadcastManager keeps one instance per application, so this registration sees
        // broadcasts sent through any context of the app.
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).registerReceiver(radioReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistered from the same manager before the activity is torn down, so no broadcast
        // reaches the views of a finished screen.
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).unregisterReceiver(radioReceiver);
        super.onDestroy();
    }

    private void showMedia(MediaModel media) {
        // A null item, such as from getCurrentMedia at start, leaves the text and image unchanged.
        if (media == null) {
            return;
        }
        titleText.setText(media.title);
        artistText.setText(media.artist);
        // An empty URL is skipped because Picasso rejects an empty path; the image then keeps what
        // it showed before.
        if (media.artworkUrl != null && !media.artworkUrl.isEmpty()) {
            Picasso.get().load(media.artworkUrl).into(artworkImage);
        }
    }

    private void showQueue(ArrayList<MediaModel> queue) {
        // Clearing first makes each call replace the shown list rather than append; a null queue
        // or null entries leave it empty or shorter.
        queueAdapter.clear();
        if (queue != null) {
            for (MediaModel media : queue) {
                if (media != null) {
                    queueAdapter.add(media.title);
                }
            }
        }
    }
}
