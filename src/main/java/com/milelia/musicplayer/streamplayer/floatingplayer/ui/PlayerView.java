/*
 * The video area of the floating player. It inflates a layout that holds the video container, a
 * resume overlay, a loading bar, a logo and three control bars, and it switches their visibility.
 * toggleControls, showControls and hideControls keep controlsVisible in step with the bars, which
 * tells the toggle which way to go. showResumeView sizes the overlay from the width held by the
 * shared floating-player controller. Tapping the logo opens the current track's watch page in an
 * outside app and returns the player to its floating form.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;

import java.util.Random;

public class PlayerView extends RelativeLayout{
    private View rootView;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Tracks whether the three control bars are shown. Only hideControls and showControls change
     * it, so setting the bars' visibility anywhere else would make toggleControls go the wrong
     * way.
     */
    private boolean controlsVisible =     false;

    public PlayerView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ViewGroup videoViewContainer;

    //Views
    public VideoControllTopView topControllerView;
    public VideoControllMiddleView middleControllerView;
    public VideoControllBottomView bottomControllerView;

    private ResumeView resumeView;

    private ImageView ytLogoView;

    public ProgressBar loadingProgressBar;

    private void initViews(){
        Random ran = new Random();
        // nextInt(3) returns 0, 1 or 2, so the interstitial is requested on about one construction
        // in three, before the layout is inflated.
        int roll = ran.nextInt(3);
        if (roll == 2) {
            InterstitialAdManager.showInterstitial(getContext());
        }
        rootView = inflater.inflate(R.layout.layout_floating_player_player_view, this, true);
        videoViewContainer = (ViewGroup) rootView.findViewById(R.id.videoView);
        resumeView = (ResumeView) rootView.findViewById(R.id.resumeView);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pgbLoading);
        ytLogoView = (ImageView) rootView.findViewById(R.id.ivYtLogo);

        topControllerView = (VideoControllTopView) rootView.findViewById(R.id.videoControllTopView);
        middleControllerView = (VideoControllMiddleView) rootView.findViewById(R.id.videoControllMiddleView);
        bottomControllerView = (VideoControllBottomView) rootView.findViewById(R.id.videoControllBottomView);

        /* CLICK VIEW */
        ytLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current model's url field is appended as the v parameter of a YouTube
                // watch-page address.
                String url = "https://m.youtube.com/watch?v=" + PlaybackController.Instance.getInstance().getCurrentModel().url;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK is added because the activity is started from the view's context, which
                // may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                // Both branches leave the player in floating form. When it is full screen,
                // showExpandedPlayer runs first.
                if (PlaybackController.Instance.getInstance().getFloatingPlayer().isFullScreen()) {
                    PlaybackController.Instance.getInstance().getFloatingPlayer().showExpandedPlayer();
                    PlaybackController.Instance.getInstance().getFloatingPlayer().showFloatingPlayer();
                } else {
                    PlaybackController.Instance.getInstance().getFloatingPlayer().showFloatingPlayer();
                }
            }
        });

        // Starting state: bars hidden with controlsVisible false, video container shown, resume
        // overlay gone and logo hidden.
        hideControls();
        showVideoView();
        hideLogo();
    }

    public VideoControllTopView getVideoControllTopView() {
        return topControllerView;
    }

    public VideoControllMiddleView getVideoControllMiddleView(){
        return middleControllerView;
    }

    public VideoControllBottomView getVideoControllBottomView() {
        return bottomControllerView;
    }

    public ResumeView getResumeView() {
        return resumeView;
    }

    /**
     * Chooses the direction from controlsVisible. When it shows the bars it passes isTime as
     * false, so the top bar stays visible and the logo is left as it was.
     */
    public final void toggleControls(boolean isUserTouched) {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls(isUserTouched, false);
        }
    }

    public final void showResumeView() {
        resumeView.setVisibility(View.VISIBLE);
        FloatingPlayerController floatingPlayer = PlaybackController.Instance.getInstance().getFloatingPlayer();
        // Takes the width and height from the controller; only the width is used below.
        int[] playerSize = {floatingPlayer.width, floatingPlayer.height};
        // Scale the play icon and resume text to the player's width
        ViewGroup.LayoutParams layoutParams = resumeView.playIcon.getLayoutParams();
        // Example: a width of 320 gives 320 / 8 = 40, which is converted from dp to pixels. The
        // height copies the width, so the icon stays square.
        layoutParams.width = DimensionUtils.dpToPx(playerSize[0] / 8, resumeView.getContext());
        layoutParams.height = layoutParams.width;
        resumeView.playIcon.setLayoutParams(layoutParams);
        // This is integer division: 320 / 36 = 8, and any width under 36 gives a text size of 0.
        resumeView.resumeText.setTextSize(playerSize[0] / 36);
        // The video container stays visible under the overlay; it is not hidden.
        videoViewContainer.setVisibility(View.VISIBLE);
    }

    public final void showVideoView() {
        videoViewContainer.setVisibility(View.VISIBLE);
        resumeView.setVisibility(View.GONE);
    }

    public final void hideControls() {
        topControllerView.setVisibility(View.GONE);
        middleControllerView.setVisibility(View.GONE);
        bottomControllerView.setVisibility(View.GONE);
        controlsVisible = false;
    }

    /**
     * All three bars are shown first. With isTime true the top bar is hidden again, and only then
     * does isUserTouched matter, by showing the logo. Example: (true, true) shows the middle and
     * bottom bars plus the logo; (true, false) shows all three bars and leaves the logo alone.
     */
    public final void showControls(boolean isUserTouched, boolean isTime) {
        topControllerView.setVisibility(View.VISIBLE);
        middleControllerView.setVisibility(View.VISIBLE);
        bottomControllerView.setVisibility(View.VISIBLE);
        if (isTime) {
            topControllerView.setVisibility(View.GONE);
            if (isUserTouched) {
                showLogo();
            }
        }
        controlsVisible = true;
    }

    /**
     * hideLogo and showLogo change visibility only when the logo view was found in the layout.
     */
    public final void hideLogo() {
        if (ytLogoView != null) {
            ytLogoView.setVisibility(View.GONE);
        }
    }

    public final void showLogo() {
        if (ytLogoView != null) {
            ytLogoView.setVisibility(View.VISIBLE);
        }
    }
}
