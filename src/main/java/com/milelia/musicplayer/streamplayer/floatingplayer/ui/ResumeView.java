/*
 * An overlay shown through PlayerView.showResumeView. It inflates its layout into itself and holds
 * the play icon and the resume text, which PlayerView scales to the player's width.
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

public class ResumeView extends RelativeLayout{
    private View rootView;
    private LayoutInflater inflater;
    private Context context;

    public ResumeView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ResumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ResumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    //Views
    ImageView playIcon;
    TextView resumeText;

    private void initViews(){
        rootView = inflater.inflate(R.layout.layout_floating_player_resume_view, this, true);
        playIcon = (ImageView) rootView.findViewById(R.id.ivPlay);
        resumeText = (TextView) rootView.findViewById(R.id.tvResume);
    }
}
