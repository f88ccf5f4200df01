/*
 * Compound view that inflates the radio player layout into itself and gives outside callers a
 * loading spinner, a play/pause icon and a seek bar. The middle and bottom control panels start
 * hidden. Tapping the radio area flips them between shown and hidden, and controlsVisible records
 * the current state so the tap handler knows which way to go. Callers push player state through
 * updatePlaybackState and timing through updateProgress; neither method reads anything back from a
 * player.
 */
package com.milelia.musicplayer.streamplayer.screens.radio.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;

public class RadioPlayerView extends RelativeLayout{

    /**
     * Both panels come from the inflated layout, and their visibility is changed together in every
     * shown path, so they never disagree.
     */
    RadioControllMiddleView middleView;
    RadioControllBottomView bottomView;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private RelativeLayout radioLayout;

    private ProgressBar pgbLoading;


    /**
     * Only hideControls and the tap handler change this flag, so it has to stay in step with the
     * panels' real visibility.
     */
    boolean controlsVisible;

    public RadioPlayerView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public RadioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public RadioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_radio_player_player_view, this, true);

        radioLayout = (RelativeLayout) rootView.findViewById(R.id.radioView);

        pgbLoading = (ProgressBar) rootView.findViewById(R.id.pgbLoading);


        middleView = (RadioControllMiddleView) rootView.findViewById(R.id.radioControllMiddleView);
        bottomView = (RadioControllBottomView) rootView.findViewById(R.id.radioControllBottomView);



        // This call comes before the listener is set, so the view opens with the controls hidden
        // and controlsVisible false.
        hideControls();

        // Tapping the radio view toggles the playback controls
        radioLayout.setOnClickListener (new OnClickListener() {
                @Override
                public void onClick (View v){
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        middleView.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        controlsVisible = true;
                    }
                }
            });
    }

    public final void hideControls() {
        middleView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        controlsVisible = false;
    }

    /**
     * Only state 2 shows the spinner. States 0 and 2 show the pause icon and every other value
     * shows play; for example, 3 hides the spinner and shows play. The null checks skip the icon
     * when the middle panel has no play/pause image.
     */
    public final void updatePlaybackState(int state) {

        if(state==2){
            pgbLoading.setVisibility(View.VISIBLE);
        }else{
            pgbLoading.setVisibility(View.GONE);
        }

        if (state != 0 && state != 2) {
            if (middleView.imgPlayPause != null) {
                middleView.imgPlayPause.setImageResource(R.mipmap.ic_play_circle_white);
            }
        } else if (middleView.imgPlayPause != null) {
            middleView.imgPlayPause.setImageResource(R.mipmap.ic_pause_circle_white);
        }
    }

    /**
     * currentPosition and duration use the seek bar's units. The label divides duration by 1000
     * and rounds up, so 185500 gives 186 seconds and shows "03:06". The current-time label is set
     * to zero here and is not advanced on later calls.
     */
    public final void updateProgress(final int currentPosition, int duration) {
        // Reset the time labels only when the duration changes
        if (bottomView.seekBar.getMax() != duration) {
            bottomView.seekBar.setMax(duration);
            bottomView.tvCurrentTime.setText(DateUtils.formatElapsedTime(0L));
            bottomView.tvDuration.setText(DateUtils.formatElapsedTime((long) Math.ceil(duration / 1000.0)));
        }
        bottomView.seekBar.setProgress(currentPosition);
    }
}
