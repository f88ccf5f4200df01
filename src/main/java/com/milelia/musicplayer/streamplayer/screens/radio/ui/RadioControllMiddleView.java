/*
 * A compound view with the radio's previous, play/pause and next buttons; every constructor
 * inflates the layout into this view and wires the clicks. Each click asks RadioPlayerManager for
 * its instance at that moment and passes the command on, so the view holds no player state and
 * never changes its own icon.
 */
package com.milelia.musicplayer.streamplayer.screens.radio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;

/**
 * Play/pause, previous and next buttons of the radio player. RadioPlayerView sets the play/pause
 * icon from the playback state.
 */
public class RadioControllMiddleView extends RelativeLayout {

    /**
     * Package-visible, unlike the two other buttons, so the play/pause image can be set from
     * outside this class.
     */
    ImageView imgPlayPause;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private View previousButton;
    private View nextButton;

    public RadioControllMiddleView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public RadioControllMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public RadioControllMiddleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_radio_player_controll_middle_view, this, true);

        imgPlayPause = (ImageView) rootView.findViewById(R.id.ivRadioPlayPause);
        previousButton = rootView.findViewById(R.id.ivRadioPrevious);
        nextButton = rootView.findViewById(R.id.ivRadioNext);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is looked up on each click rather than kept in a field, so a tap
                // reaches the instance current at that time.
                RadioPlayerManager.InstanceHolder.getInstance().skipToPrevious();
            }
        });

        imgPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves play and pause; togglePlayback gets no state from this
                // view.
                RadioPlayerManager.InstanceHolder.getInstance().togglePlayback();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioPlayerManager.InstanceHolder.getInstance().skipToNext();
            }
        });
    }
}
