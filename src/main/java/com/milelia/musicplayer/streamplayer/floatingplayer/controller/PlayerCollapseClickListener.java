/*
 * Click listener that toggles the controls of the controller's player view, passing false to
 * toggleControls.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.controller;

import android.view.View;

public final class PlayerCollapseClickListener implements View.OnClickListener {

    final FloatingPlayerController controller;

    public PlayerCollapseClickListener(FloatingPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.playerView.toggleControls(false);
    }
}
