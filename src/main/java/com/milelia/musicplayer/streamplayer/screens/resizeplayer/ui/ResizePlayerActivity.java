/*
 * Previews a new floating player size with a slider and saves it to prefs when the user applies
 * it. The preview starts at the live floating view's size when a player exists, and otherwise at
 * the default mini dimensions. Moving the slider sets the width to baseWidth plus the progress and
 * keeps a 16:10 shape. Apply writes both sizes only if the slider moved, and closes the screen
 * either way.
 */
package com.milelia.musicplayer.streamplayer.screens.resizeplayer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

/**
 * Previews a size for the floating player and stores it in prefs on apply. The floating player is
 * hidden while this screen is visible and shown again on stop; only a player already wired for
 * playback (needsSetup cleared by BaseMusicActivity) is touched.
 */
public class ResizePlayerActivity extends BaseActivity {

    private RelativeLayout playerLayout;
    private SeekBar sizeSlider;
    private Button applyButton;
    private boolean sizeChanged = false;
    private int baseWidth = 0;
    private int[] playerSize = new int[]{0, 0};
    private int screenWidth = 0;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize_player);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A banner ad request is built and loaded as soon as the layout is set.
        adView.loadAd(adRequest);
        // The DeviceInfo instance is obtained with the application context before the static
        // screen width is read.
        DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
        screenWidth = DeviceInfo.getScreenWidth();
        // The slider's zero point is the default mini width divided by 1.6; e.g. 320px gives a
        // baseWidth of 200.
        baseWidth = (int) (getResources().getDimensionPixelSize(R.dimen.mini_floating_view_width) / 1.6f);
        if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null) {
            playerSize[0] = PlaybackController.Instance.getInstance().getFloatingPlayer().floatingView.getWidth();
            playerSize[1] = PlaybackController.Instance.getInstance().getFloatingPlayer().floatingView.getHeight();
        } else {
            playerSize[0] = getResources().getDimensionPixelSize(R.dimen.mini_floating_view_width);
            playerSize[1] = getResources().getDimensionPixelSize(R.dimen.mini_floating_view_height);
        }

        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayer);
        sizeSlider = (SeekBar) findViewById(R.id.slider);
        applyButton = (Button) findViewById(R.id.btnApply);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        params.width = playerSize[0];
        params.height = playerSize[1];
        playerLayout.setLayoutParams(params);

        // The progress range is 0 to a quarter of the screen width, so widths run from baseWidth
        // to baseWidth + screenWidth/4; e.g. 1080px with base 200 gives 200 to 470.
        sizeSlider.setMax(screenWidth / 4);
        // The starting progress is the current width minus baseWidth; e.g. a 320px player with
        // base 200 starts at 120.
        sizeSlider.setProgress(playerSize[0] - baseWidth);
        // The listener is attached after the initial setProgress, so setting the starting value
        // does not mark the size as changed.
        sizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
                params.width = value + baseWidth;
                // The height is 10/16 of the width using integer division; e.g. value 120 with
                // base 200 gives 320 by 200.
                params.height = (value + baseWidth) * 10 / 16;
                playerLayout.setLayoutParams(params);
                sizeChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeChanged) {
                    // The preview layout's current width and height are stored under the floating
                    // player keys.
                    HDApplication.getInstance().getPrefs().putInt("FLOATING_PLAYER_WIDTH", playerLayout.getLayoutParams().width);
                    HDApplication.getInstance().getPrefs().putInt("FLOATING_PLAYER_HEIGHT", playerLayout.getLayoutParams().height);
                }
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The floating player is hidden while this screen is visible so it does not overlap the
        // preview.
        if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null && !PlaybackController.Instance.getInstance().getFloatingPlayer().needsSetup) {
            PlaybackController.Instance.getInstance().getFloatingPlayer().hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null && !PlaybackController.Instance.getInstance().getFloatingPlayer().needsSetup) {
            // On resume the player is hidden again only if it is still attached.
            if (PlaybackController.Instance.getInstance().getFloatingPlayer().attached) {
                PlaybackController.Instance.getInstance().getFloatingPlayer().hide();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null && !PlaybackController.Instance.getInstance().getFloatingPlayer().needsSetup) {
            // Leaving the screen shows the floating player again, whether or not a new size was
            // applied.
            PlaybackController.Instance.getInstance().getFloatingPlayer().show();
        }
    }
}
