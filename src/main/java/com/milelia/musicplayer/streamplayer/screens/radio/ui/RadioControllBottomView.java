/*
 * A compound view that inflates its own layout, keeps the elapsed-time label in step with the seek
 * bar, and seeks the radio when the user lets go of the bar. Every constructor runs initViews, so
 * the children exist however the view is created.
 */
package com.milelia.musicplayer.streamplayer.screens.radio.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;

/**
 * Seek bar with the elapsed and total time of the radio track. RadioPlayerView.updateProgress
 * sets the bar and the labels; dragging the bar seeks the radio queue.
 */
public class RadioControllBottomView extends RelativeLayout {

    SeekBar seekBar;

    TextView tvCurrentTime;

    TextView tvDuration;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    public RadioControllBottomView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public RadioControllBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public RadioControllBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    private void initViews() {
        // With attachToRoot true the layout's children are added to this view and this view is
        // returned, so rootView is this.
        rootView = inflater.inflate(R.layout.layout_radio_player_controll_bottom_view, this, true);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBarRadio);
        tvCurrentTime = (TextView) rootView.findViewById(R.id.tvCurrentTime);
        tvDuration = (TextView) rootView.findViewById(R.id.tvDuration);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every change, whether from a drag or from setProgress, so the label
                // follows the bar either way. Progress is taken as milliseconds: 125999 divides to
                // 125 whole seconds before formatting.
                tvCurrentTime.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, when the drag ends, not on each step; with no service the drag only
                // moves the bar and the label.
                RadioPlayerManager manager = RadioPlayerManager.InstanceHolder.getInstance();
                long progress = seekBar.getProgress();
                if (manager.service != null) {
                    manager.service.queue.seekTo(progress);
                }
            }
        });
    }
}
