/*
 * Bottom control bar of the floating video player: a seek bar with elapsed and end time labels,
 * and a button that toggles the floating window between full screen and the expanded player. Every
 * constructor inflates the layout and wires the listeners through initViews, and the bar starts
 * hidden. Moving the seek bar updates the elapsed label at once, but the engine seeks only when
 * the touch ends. The full-screen switch rewrites the layout params, system UI flags and child
 * visibility of the shared floating player controller, then applies them through its window
 * manager.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.FloatingPlayerController;
import com.milelia.musicplayer.streamplayer.floatingplayer.controller.PlayerCollapseClickListener;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

public class VideoControllBottomView extends RelativeLayout {

    /**
     * Its progress is treated as milliseconds by the listener below.
     */
    public SeekBar seekBar;

    public TextView timeStart;

    public TextView timeEnd;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private ImageView minMaxImage;
    private View minMaxContainer;

    public VideoControllBottomView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public VideoControllBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public VideoControllBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    /**
     * Called last by each constructor, after the inflater is set, because inflation needs it.
     */
    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_floating_player_video_controll_bottom_view, this, true);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        timeStart = (TextView) rootView.findViewById(R.id.tvTimeStart);
        timeEnd = (TextView) rootView.findViewById(R.id.tvTimeEnd);

        minMaxContainer = rootView.findViewById(R.id.flMinMax);
        minMaxImage = (ImageView) rootView.findViewById(R.id.ivMinMax);

        // Chooses the branch from the floating player's own isFullScreen state, not from the icon
        // currently shown.
        minMaxContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.Instance.getInstance().getFloatingPlayer().isFullScreen()) {
                    // Leaving full screen: swap the icon and let the floating player restore its
                    // expanded layout.
                    setMaximized(false);
                    PlaybackController.Instance.getInstance().getFloatingPlayer().showExpandedPlayer();
                } else {
                    setMaximized(true);
                    FloatingPlayerController player = PlaybackController.Instance.getInstance().getFloatingPlayer();
                    // Makes the overlay window fill the screen, keeps the screen on, lays the
                    // window out over the whole screen, and asks for landscape that follows the
                    // user's rotation setting.
                    player.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    player.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    // The flags are assigned, not OR-ed, so any flags set earlier on these params
                    // are cleared.
                    player.layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    player.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                    player.layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    // Sticky immersive mode: the status and navigation bars are hidden and come
                    // back only briefly after a swipe from the edge.
                    player.floatingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    // Swaps the window's top bar for the player view's own top and bottom control
                    // overlays.
                    player.topControlView.setVisibility(GONE);
                    player.playerView.topControllerView.setVisibility(VISIBLE);
                    player.playerView.bottomControllerView.setVisibility(VISIBLE);
                    // As in the expanded player: controls hidden while playing, shown when paused.
                    if (PlaybackController.Instance.getInstance().isPlaying()) {
                        player.playerView.hideControls();
                    } else {
                        player.playerView.showControls(true, true);
                    }
                    // Stretches the player view itself to fill the now full-screen window.
                    player.playerView.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
                    player.playerView.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
                    // Removes the player's touch listener, so a tap now goes to
                    // PlayerCollapseClickListener.
                    player.playerView.setOnTouchListener(null);
                    player.playerView.setOnClickListener(new PlayerCollapseClickListener(player));
                    // The expanded view holds the up-next tab; the player has no menu view to hide.
                    player.expandedView.setVisibility(GONE);
                    // None of the param changes above affect the overlay window until they are
                    // applied here.
                    player.windowManager.updateViewLayout(player.floatingView, player.layoutParams);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so the label follows programmatic progress as well as
                // dragging. Progress in milliseconds is divided by 1000 into whole seconds, so
                // 83500 becomes 83 and shows as 01:23.
                timeStart.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The engine is told only once the drag ends, not for every step. Without a bound
                // service the seek is dropped, although the bar keeps its new position.
                PlaybackController controller = PlaybackController.Instance.getInstance();
                long progress = seekBar.getProgress();
                if (controller.service != null) {
                    controller.service.engine.seekTo(progress);
                }
            }
        });

        // The bar stays hidden until a caller shows it.
        setVisibility(GONE);
    }

    /**
     * Changes only the icon; the click handler above changes the window itself.
     */
    public final void setMaximized(boolean isMaximized) {
        if (isMaximized) {
            minMaxImage.setImageResource(R.mipmap.ic_close_full_screen);
        } else {
            minMaxImage.setImageResource(R.mipmap.ic_maximize_player);
        }
    }
}
