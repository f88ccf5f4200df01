/*
 * The track row of the expanded player: title, artist and play-from labels, plus shuffle and
 * repeat buttons. The buttons change the mode held by the PlaybackController singleton and swap
 * their own icons to match. The icons shown at first come from the layout, because initViews does
 * not read the controller's current modes.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

public class TrackAndActionView extends RelativeLayout{
    private View rootView;
    private LayoutInflater inflater;
    private Context context;

    public TrackAndActionView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public TrackAndActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public TrackAndActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    //Views
    public TextView titleText;
    public TextView artistText;
    public TextView playFromText;

    private View shuffleButton;
    private View repeatButton;
    private View moreSettingButton;

    /**
     * The click handlers below update these icons only for changes made through this view; a mode
     * changed elsewhere leaves them as they were.
     */
    public ImageView shuffleIcon;
    public ImageView repeatIcon;

    private void initViews(){
        rootView = inflater.inflate(R.layout.layout_floating_player_track_vs_action_view, this, true);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        artistText = (TextView) rootView.findViewById(R.id.tvArtist);
        playFromText = (TextView) rootView.findViewById(R.id.tvPlayFrom);
        // setSelected(true) lets the label scroll when its layout uses marquee ellipsizing, which
        // runs only on a selected view.
        playFromText.setSelected(true);
        shuffleButton = rootView.findViewById(R.id.flShuffle);
        shuffleIcon = (ImageView) rootView.findViewById(R.id.ivShuffle);
        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffle is treated as two states: 1 turns off to 0, and any other value,
                // including 0, turns on to 1.
                if (PlaybackController.Instance.getInstance().getShuffleMode() == 1) {
                    PlaybackController.Instance.getInstance().setShuffleMode(0);
                    shuffleIcon.setImageResource(R.mipmap.ic_shuffle_disable);
                } else {
                    PlaybackController.Instance.getInstance().setShuffleMode(1);
                    shuffleIcon.setImageResource(R.mipmap.ic_shuffle_enable);
                }
            }
        });
        repeatButton = rootView.findViewById(R.id.flRepeat);
        repeatIcon = (ImageView) rootView.findViewById(R.id.ivRepeat);
        repeatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeat cycles 0 to 1 to 2 and back to 0, setting the all, one and none icons in
                // that order. A value outside 0 to 2 matches no case, so the tap changes neither
                // the mode nor the icon.
                switch (PlaybackController.Instance.getInstance().getRepeatMode()) {
                    case 0:
                        PlaybackController.Instance.getInstance().setRepeatMode(1);
                        repeatIcon.setImageResource(R.mipmap.ic_repeat_all);
                        break;
                    case 1:
                        PlaybackController.Instance.getInstance().setRepeatMode(2);
                        repeatIcon.setImageResource(R.mipmap.ic_repeat_one);
                        break;
                    case 2:
                        PlaybackController.Instance.getInstance().setRepeatMode(0);
                        repeatIcon.setImageResource(R.mipmap.ic_repeat_none);
                        break;
                }
            }
        });

        moreSettingButton = rootView.findViewById(R.id.flMoreSetting);
        moreSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
