/*
 * Shows a fixed all-genres cover image that starts radio playback of a section's first station
 * when tapped, with a centered overlay sized for a wave animation. The constructor inflates the
 * layout, sizes the cover, overlay and wave image from the screen width and installs the tap
 * handler. setRadioSection later supplies the section that both the title and the tap read. The
 * genre field is the only state linking them, so the handler plays whatever section was set last.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;

public class RadioAllGenresView extends FrameLayout {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView coverImage;
    private TextView titleView;
    private CardView cardView;
    private FrameLayout playingView;
    private ImageView waveImage;
    private SpinKitView loadingView;

    private RadioSection genre;

    public RadioAllGenresView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public RadioAllGenresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public RadioAllGenresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_radio_all_genres, this, true);
        coverImage = rootView.findViewById(R.id.ivImageView);
        titleView = rootView.findViewById(R.id.tvTitle);
        cardView = rootView.findViewById(R.id.cardView);
        playingView = rootView.findViewById(R.id.flPlayingView);
        waveImage = rootView.findViewById(R.id.ivWaveAnimation);
        loadingView = rootView.findViewById(R.id.rdLoading);

        int imageWidth;
        int imageHeight;

        // The returned instance is discarded; the call comes before the static width read. Width
        // is the screen less 24dp and height keeps 16:9, e.g. 1008 by 567 on a 1080-pixel screen
        // when dpToPx(24) returns 72.
        DeviceInfo.getInstance(HDApplication.getInstance());
        imageWidth = DeviceInfo.getScreenWidth() - DimensionUtils.dpToPx(24, getContext());
        // 16:9 image
        imageHeight = (int) (imageWidth * 9.0 / 16.0);

        coverImage.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));

        Picasso.get().load("file:///android_asset/all_music_genres.jpg")
                .into(coverImage, null);

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 and false go to playItem unchanged. The section is read at tap time, so
                // a tap before setRadioSection passes null.
                RadioPlayerManager.InstanceHolder.getInstance().playItem(genre, 0, false);
            }
        });

        // The playing overlay matches the cover's width and height, so it covers it exactly.
        playingView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));

        // The wave image is a centered 16:9 box one third the cover width, with the integer
        // division done first, e.g. width 1000 gives 333 by (int)(333*9/16) = 187.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth / 3, (int) ((imageWidth / 3) * 9.0 / 16.0));
        params.gravity = Gravity.CENTER;
        waveImage.setLayoutParams(params);
    }

    /**
     * The list a tap on the cover plays from its first station; the title shows that station.
     */
    public void setRadioSection(RadioSection radioSection) {
        genre = radioSection;
        // An empty item list leaves the previous title in place; items itself must be non-null
        // because size() is called on it.
        if (genre.items.size() > 0) {
            titleView.setText(genre.items.get(0).title);
        }
    }
}
