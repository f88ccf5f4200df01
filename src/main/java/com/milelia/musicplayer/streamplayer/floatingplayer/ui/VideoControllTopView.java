/*
 * Top bar of the floating video player, showing a title and an artist line. Every constructor
 * inflates the layout, exposes the two text views for callers to fill in, and hides the bar until
 * it is shown.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;

public class VideoControllTopView extends RelativeLayout {

    /**
     * Public so callers can set the text directly; both fields are null until initViews runs
     * inside the constructor.
     */
    public TextView titleText;
    public TextView artistText;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    public VideoControllTopView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public VideoControllTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public VideoControllTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    /**
     * Called last by each constructor, after the inflater is set, because inflation needs it.
     */
    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_floating_player_video_controll_top_view, this, true);

        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        artistText = (TextView) rootView.findViewById(R.id.tvArtist);

        setVisibility(GONE);
    }
}
