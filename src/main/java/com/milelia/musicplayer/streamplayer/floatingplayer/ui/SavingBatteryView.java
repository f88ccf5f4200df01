/*
 * A slide-to-return screen for battery-saving mode. It inflates a message and a seek bar; dragging
 * the bar to its maximum asks the shared floating-player controller to show the floating player.
 * Releasing the bar sets it back to 0, so a partial slide springs back and a full slide has to be
 * done again. The view starts hidden.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

public class SavingBatteryView extends RelativeLayout{
    public View rootView;
    private LayoutInflater inflater;
    private Context context;

    public SavingBatteryView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public SavingBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public SavingBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    //UIs
    private TextView messageText;
    public SeekBar slider;

    private void initViews(){
        rootView = inflater.inflate(R.layout.layout_floating_player_saving_battery_view, this, true);
        messageText = (TextView) rootView.findViewById(R.id.tvMessage);

        // The message resource is a format string, and the app name is passed as its format
        // argument.
        messageText.setText(getContext().getString(R.string.message_saving_battery_screen, getContext().getString(R.string.app_name)));

        slider = (SeekBar) rootView.findViewById(R.id.sbSlider);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for every progress change, including changes made in code. Only
                // reaching exactly getMax() acts, and the null check skips the call when no
                // floating player exists.
                if (progress == seekBar.getMax()) {
                    if (PlaybackController.Instance.getInstance().getFloatingPlayer() != null)
                        PlaybackController.Instance.getInstance().getFloatingPlayer().showFloatingPlayer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resetting to 0 reports progress 0, which is below the maximum, so the reset
                // triggers nothing.
                seekBar.setProgress(0);
            }
        });

        // Hides the inflated root view, not this layout itself.
        hideView();
    }

    public final void hideView() {
        rootView.setVisibility(View.GONE);
    }
}
