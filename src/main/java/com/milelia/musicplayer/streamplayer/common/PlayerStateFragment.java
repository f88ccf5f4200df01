/*
 * Base fragment whose two empty hook methods report whether playback is active. onStart registers
 * a local broadcast receiver for playback-state events and calls one hook at once, based on the
 * controller's isPlaying. onStop unregisters the receiver. In a broadcast, state 0 or 2 calls
 * onPlaybackActive and any other state calls onPlaybackInactive.
 */
package com.milelia.musicplayer.streamplayer.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.milelia.musicplayer.streamplayer.newplayer.event.PlayerEvents;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

// It is used to track the Playerstate
// Subclasses are notified through the callbacks below while the fragment is started

public class PlayerStateFragment extends Fragment
{

    /**
     * State broadcasts are ignored while the user is pro. The subclass then keeps
     * whatever callback it got last.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent)
        {
            if (!HDApplication.getInstance().getInHouseManager().store.proStatus.isPro()) {
                if (intent.getAction().compareTo(PlayerEvents.playbackStateChangedEvent) == 0) {
                    // A missing state extra reads as 0, so it counts as active.
                    int newState = intent.getIntExtra("state", 0);
                    if (newState != 0 && newState != 2)
                        onPlaybackInactive();
                    else
                        onPlaybackActive();
                }
            }
        }
    };

    /**
     * Empty by default. Subclasses override it to react.
     */
    public void onPlaybackInactive()
    {

    }

    public void onPlaybackActive()
    {

    }

    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerEvents.playbackStateChangedEvent);
        // Registers with the application context's manager, and onStop unregisters the same
        // receiver instance, so each start is paired with one stop.
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).registerReceiver(stateReceiver, filter);

        // Calls a hook right away from the current state instead of waiting for the next
        // broadcast. This call is not skipped for pro users, unlike the receiver.
        if (PlaybackController.Instance.getInstance().isPlaying())
        {
            onPlaybackActive();
        } else {
            onPlaybackInactive();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).unregisterReceiver(stateReceiver);
    }

}
