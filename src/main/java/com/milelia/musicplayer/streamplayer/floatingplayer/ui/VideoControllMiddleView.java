/*
 * Middle control bar of the floating video player, with previous, play/pause and next buttons that
 * forward to the shared playback controller. isPlaying starts true and is changed only by
 * showPlayIcon and showPauseIcon. The play/pause button therefore acts on whatever state the icon
 * last showed, without asking the controller. Callers must call those two methods as playback
 * changes to keep the button in step. The bar starts hidden.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

public class VideoControllMiddleView extends RelativeLayout {

    /**
     * Set true by every constructor before any icon method runs, so the first tap pauses unless
     * showPlayIcon was called first.
     */
    private boolean isPlaying;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private View playPauseButton;
    private View previousButton;
    private View nextButton;
    private ImageView playPauseIcon;

    public VideoControllMiddleView(Context context) {
        super(context);
        this.isPlaying = true;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public VideoControllMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isPlaying = true;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public VideoControllMiddleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.isPlaying = true;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_floating_player_video_controll_middle_view, this, true);

        playPauseButton = rootView.findViewById(R.id.flPlayPause);
        previousButton = rootView.findViewById(R.id.flPrevious);
        nextButton = rootView.findViewById(R.id.flNext);
        playPauseIcon = (ImageView) rootView.findViewById(R.id.ivPlayPause);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.Instance.getInstance().skipToPrevious();
            }
        });

        // Pauses or plays according to the last icon state. The icon is not changed here; it waits
        // for showPlayIcon or showPauseIcon.
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    PlaybackController.Instance.getInstance().pause();
                } else {
                    PlaybackController.Instance.getInstance().play();
                }
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.Instance.getInstance().skipToNext();
            }
        });

        setVisibility(GONE);
    }

    /**
     * Shows the play icon and marks playback as stopped, so the next tap calls play.
     */
    public final void showPlayIcon() {
        playPauseIcon.setImageResource(R.mipmap.ic_play_circle_white);
        isPlaying = false;
    }

    /**
     * Shows the pause icon and marks playback as running, so the next tap calls pause.
     */
    public final void showPauseIcon() {
        playPauseIcon.setImageResource(R.mipmap.ic_pause_circle_white);
        isPlaying = true;
    }
}
