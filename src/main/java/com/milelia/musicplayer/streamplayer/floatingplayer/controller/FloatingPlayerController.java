/*
 * Runs the player in an overlay window and switches it between floating, expanded, dimmed
 * immersive and docked layouts by rewriting one shared LayoutParams and calling updateViewLayout.
 * attachToWindow, which sets context to service and calls initViews, must run before anything
 * else, and floatingView must be added to the window before any layout switch. updateScreenSize
 * fills screenSize, which the slide, docking and clamping math needs. In floating form, dragging
 * moves the window, a long press shows remove and resize targets, and a short tap expands the
 * player. enterImmersive saves and dims the system brightness, and restoreBrightness puts it back.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.controller;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.PreferenceStore;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.ExpandedView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.FloatingView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.PlayerView;
import com.milelia.musicplayer.streamplayer.floatingplayer.ui.SavingBatteryView;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.newplayer.service.VideoPlayService;
import com.milelia.musicplayer.streamplayer.screens.resizeplayer.ui.ResizePlayerActivity;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

import java.util.List;

/**
 * FloatingView passes its key events to onKeyEvent once initViews registers this controller as its
 * listener.
 */
public final class FloatingPlayerController implements FloatingView.KeyEventListener {

    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * Must be set before attachToWindow, which uses it as the context.
     */
    public VideoPlayService service;
    public FloatingView floatingView;
    public View topControlView;
    public PlayerView playerView;
    public ExpandedView expandedView;
    public WindowManager windowManager;
    /**
     * The single window LayoutParams object for floatingView; each show method rewrites its fields
     * and then hands it to updateViewLayout.
     */
    public LayoutParams layoutParams;
    /**
     * Full-screen overlay holding the remove and resize icons. It is added hidden in initViews and
     * shown only during a long-press drag.
     */
    public View removeView;
    ImageView resizeIcon;
    ImageView removeIcon;
    private SavingBatteryView batteryView;
    private ContentResolver resolver;
    /**
     * Each records whether the dragged window overlaps the remove or resize target. ACTION_UP acts
     * on them and clears them.
     */
    private boolean overRemoveIcon = false;
    private boolean overResizeIcon = false;
    public boolean needsSetup = true;
    /**
     * Set by longPressRunnable and cleared at ACTION_UP; the targets are tested only while it is
     * true.
     */
    boolean longPressed = false;
    /**
     * True while floatingView is in the window manager. show and hide check it, so the view is
     * never added twice or removed when absent.
     */
    public boolean attached = false;
    private boolean docked = false;
    /**
     * Screen coordinates of ACTION_DOWN and the window position at that moment; each move places
     * the window at its start position plus the finger's offset.
     */
    private int touchDownX;
    private int touchDownY;
    private int windowStartX;
    private int windowStartY;
    private Handler handler = new Handler();
    /**
     * Current window size in pixels, used by the hit tests as the window's extent and by isMini.
     */
    public int height = 0;
    /**
     * Attached to playerView only by showFloatingPlayer; every other layout removes it.
     */
    private View.OnTouchListener touchListener = (view, event) -> handleTouch(event);
    public int width = 0;
    /**
     * Declared pixel sizes of the two icons, read once in initViews. They are used to enlarge the
     * icons to 1.5 times and to shrink them back.
     */
    private int removeIconHeight = 0;
    private int removeIconWidth = 0;
    private int resizeIconHeight = 0;
    private int resizeIconWidth = 0;
    /**
     * Posted 180 ms after ACTION_DOWN and cancelled at ACTION_UP, so it runs only when the finger
     * stays down that long. It then shows the targets and records their screen positions for the
     * hit tests.
     */
    private Runnable longPressRunnable = () -> {
        longPressed = true;
        removeView.setVisibility(View.VISIBLE);
        removeIcon.getLocationOnScreen(this.removeIconLocation);
        resizeIcon.getLocationOnScreen(this.resizeIconLocation);
    };

    /**
     * Uses the 0 to 255 scale of SCREEN_BRIGHTNESS, so 10 becomes about 0.04 as window brightness.
     * The saved fields below keep their defaults until enterImmersive reads the real settings.
     */
    private int dimBrightness = 10;
    private int savedBrightness = 127;
    private int savedTimeout = 30000; //30s
    private int savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    /**
     * Floating window position as {x, y}, starting at x 0 and y 100. It is written when the window
     * leaves floating form or ends a drag, and reapplied by showFloatingPlayer and
     * restoreBrightness.
     */
    private int[] savedPosition = new int[]{0, 100};

    /**
     * Each holds the screen position {x, y} of its icon's top-left corner.
     */
    int[] removeIconLocation = new int[2];
    int[] resizeIconLocation = new int[2];
    /**
     * Stays zero by zero until updateScreenSize runs.
     */
    private Point screenSize = new Point();

    /**
     * In milliseconds. A release less than 180 ms after the press is one of the conditions for a
     * tap.
     */
    private long lastUpTime = 0;
    private long downTime = 0;

    /**
     * Only the down event of the back key acts, so one press switches layouts once. A landscape
     * window goes to the expanded player; any other goes to the floating player.
     */
    @Override
    public void onKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return;
        }

        if (isFullScreen()) {
            showExpandedPlayer();
        } else {
            showFloatingPlayer();
        }
    }

    /**
     * Requires layoutInflater, context and windowManager to be set. removeView is added to the window
     * manager hidden, but floatingView is only inflated and configured here, not added.
     */
    public void initViews() {

        removeView = layoutInflater.inflate(R.layout.layout_floating_player_remove_view, null);
        // Not focusable, so key input is never routed to this overlay. From Android O, app
        // overlays must use TYPE_APPLICATION_OVERLAY; older releases take TYPE_PHONE.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;

        removeIcon = (ImageView) removeView.findViewById(R.id.ivRemove);
        removeIconWidth = removeIcon.getLayoutParams().width;
        removeIconHeight = removeIcon.getLayoutParams().height;

        resizeIcon = (ImageView) removeView.findViewById(R.id.ivResize);
        resizeIconWidth = resizeIcon.getLayoutParams().width;
        resizeIconHeight = resizeIcon.getLayoutParams().height;

        // Hidden until a long press shows it.
        removeView.setVisibility(View.GONE);

        windowManager.addView(removeView, params);
        floatingView = (FloatingView) layoutInflater.inflate(R.layout.layout_floating_player_floating_view, null);
        floatingView.setFloatingViewKeyEventListener(this);

        // Uses the stored size, falling back to the mini view dimensions.
        width = PreferenceStore.getInstance().getInt(
                "FLOATING_PLAYER_WIDTH",
                context.getResources().getDimensionPixelSize(R.dimen.mini_floating_view_width));

        height = PreferenceStore.getInstance().getInt(
                "FLOATING_PLAYER_HEIGHT",
                context.getResources().getDimensionPixelSize(R.dimen.mini_floating_view_height));

        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is shown.
        layoutParams = new LayoutParams(
                width,
                height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // and clamp arithmetic in handleTouch assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        topControlView = floatingView.findViewById(R.id.topControllView);
        playerView = (PlayerView) floatingView.findViewById(R.id.playerView);

        // The player view matches the window size; isMini relies on this width.
        playerView.getLayoutParams().width = width;
        playerView.getLayoutParams().height = height;

        expandedView = (ExpandedView) floatingView.findViewById(R.id.expandedView);
        batteryView = (SavingBatteryView) floatingView.findViewById(R.id.savingBatteryView);
    }

    /**
     * Builds the views with the service as context. The floating view itself is added to the
     * window by the first play request (BaseMusicActivity) or by show().
     */
    public void attachToWindow() {
        context = service;
        initViews();
    }

    /**
     * Puts the player back on screen in floating form, adding the window first when it is not
     * attached (after the overlay permission was granted, or after hide()).
     */
    public void show() {
        if (floatingView == null) {
            attachToWindow();
        }
        if (!attached) {
            windowManager.addView(floatingView, layoutParams);
            attached = true;
        }
        showFloatingPlayer();
    }

    /**
     * Does nothing when the view is not attached. Otherwise it removes the window at once, only
     * logging a failure, then stops playback and clears attached. floatingView stays built, so
     * show can add it again.
     */
    public void hide() {
        if (!attached) {
            return;
        }

        playerView.setOnTouchListener(null);
        if (floatingView != null) {
            try {
                windowManager.removeViewImmediate(floatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PlaybackController.Instance.getInstance().stop();
        attached = false;
    }

    /**
     * Size is read from preferences on every call, so a size stored while the player was in
     * another form takes effect. The position comes from savedPosition.
     */
    public void showFloatingPlayer() {

        width = HDApplication.getInstance().getPrefs().getInt(
                "FLOATING_PLAYER_WIDTH",
                context.getResources().getDimensionPixelSize(R.dimen.mini_floating_view_width));

        height = HDApplication.getInstance().getPrefs().getInt(
                "FLOATING_PLAYER_HEIGHT",
                context.getResources().getDimensionPixelSize(R.dimen.mini_floating_view_height));

        docked = false;

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = savedPosition[0];
        layoutParams.y = savedPosition[1];
        // FLAG_NOT_FOCUSABLE returns, so key input goes to the focused app rather than this small
        // window.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        floatingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        topControlView.setVisibility(View.GONE);
        playerView.getLayoutParams().width = width;
        playerView.getLayoutParams().height = height;
        playerView.hideControls();
        playerView.hideLogo();
        playerView.showVideoView();

        // The resume view appears over the video only when playback is paused.
        if (!PlaybackController.Instance.getInstance().isPlaying()) {
            playerView.showResumeView();
        }

        playerView.setOnClickListener(null);
        // Only this layout gets the drag listener. The click listener is cleared so that
        // handleTouch judges taps.
        playerView.setOnTouchListener(touchListener);

        expandedView.setVisibility(View.GONE);

        // Leaving immersive mode this way restores the system brightness. restoreBrightness also
        // resets x and y from savedPosition, the values already set above.
        if (isSavingBatteryShown()) {
            restoreBrightness();
        }

        if (removeView.getVisibility() == View.VISIBLE) {
            removeView.setVisibility(View.GONE);
        }

        // All the changes above take effect in this one call, which needs floatingView to be
        // attached.
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    /**
     * Fills the screen from the bottom with the expanded views visible. Controls show only while
     * paused, and a tap on the video toggles them. The window then slides up from screenSize.y to
     * 0 over 350 ms.
     */
    public void showExpandedPlayer() {

        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        // Without FLAG_NOT_FOCUSABLE the window can take key focus, so the back key reaches
        // floatingView and onKeyEvent.
        layoutParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        layoutParams.gravity = Gravity.BOTTOM;

        floatingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        topControlView.setVisibility(View.VISIBLE);

        playerView.topControllerView.setVisibility(View.GONE);
        playerView.bottomControllerView.setMaximized(false);

        if (PlaybackController.Instance.getInstance().isPlaying()) {
            playerView.hideControls();
        } else {
            playerView.showControls(true, true);
        }

        playerView.showLogo();
        playerView.showVideoView();

        playerView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        playerView.getLayoutParams().height = 0;

        playerView.setOnTouchListener(null);
        playerView.setOnClickListener(view -> playerView.toggleControls(true));

        expandedView.setVisibility(View.VISIBLE);

        // Closes a row of the Up Next tab left swiped open.
        if (expandedView.getTabView().getTabUpNextView().isSwipeOpen()) {
            expandedView.getTabView().getTabUpNextView().closeSwipedItems();
        }

        if (isSavingBatteryShown()) {
            restoreBrightness();
        }

        if (removeView.getVisibility() == View.VISIBLE) {
            removeView.setVisibility(View.GONE);
        }

        windowManager.updateViewLayout(floatingView, layoutParams);

        // If screenSize has not been filled, the slide starts at 0 and no movement shows.
        ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(floatingView, "translationY",
                screenSize.y, 0);
        slideUpAnim.setDuration(350);
        slideUpAnim.start();
    }

    /**
     * Moves the window to cover the screen from the top-left and hides the system bars in sticky
     * immersive mode. It shows the battery-saving view with its slider at 0. It then dims the
     * screen and turns off the screen timeout until restoreBrightness runs.
     */
    public void enterImmersive() {

        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;

        // Stored so that showFloatingPlayer and restoreBrightness can put the window back where it
        // was.
        savedPosition[0] = layoutParams.x;
        savedPosition[1] = layoutParams.y;
        layoutParams.x = 0;
        layoutParams.y = 0;

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        topControlView.setVisibility(View.GONE);
        playerView.hideControls();
        playerView.showLogo();
        playerView.showVideoView();

        if (!PlaybackController.Instance.getInstance().isPlaying()) {
            playerView.showResumeView();
        }

        playerView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        playerView.getLayoutParams().height = 0;

        playerView.setOnTouchListener(null);
        playerView.setOnClickListener(null);

        expandedView.setVisibility(View.GONE);

        batteryView.rootView.setVisibility(View.VISIBLE);
        batteryView.slider.setProgress(0);

        if (removeView.getVisibility() == View.VISIBLE) {
            removeView.setVisibility(View.GONE);
        }

        resolver = context.getContentResolver();

        // The mode is read with a fallback, so this read cannot throw. Manual mode is then forced
        // so the fixed brightness written below replaces automatic adjustment. Writing these
        // system settings needs the permission to modify system settings.
        savedBrightnessMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        // If a value is missing, the exception is only logged and the earlier saved value stays,
        // 127 or 30000 at first. Brightness is read first, so a failure there also skips the
        // timeout read.
        try {
            savedBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            savedTimeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, dimBrightness);
        // A timeout of Integer.MAX_VALUE ms keeps the screen from timing out while dimmed.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);

        // Applies the same dim level, 10 / 255f or about 0.039, to this window directly.
        layoutParams.screenBrightness = dimBrightness / 255f;

        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    /**
     * For example, a mini width of 320 px gives a window 200 px wide and 125 px tall, at x 0 and y
     * screenSize.y − 125, the bottom-left corner. No touch or click listener is left on
     * playerView, so the docked window cannot be dragged or tapped open. The width and height
     * fields keep these sizes until showFloatingPlayer reloads them.
     */
    public void showDocked() {

        width = (int) (context.getResources().getDimensionPixelSize(R.dimen.mini_floating_view_width) / 1.6f);
        height = (width * 10) / 16;

        docked = true;

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = 0;
        layoutParams.y = screenSize.y - height;

        floatingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        playerView.getLayoutParams().width = width;
        playerView.getLayoutParams().height = height;

        playerView.hideControls();
        playerView.hideLogo();
        playerView.showVideoView();

        if (!PlaybackController.Instance.getInstance().isPlaying()) {
            playerView.showResumeView();
        }

        playerView.setOnTouchListener(null);
        playerView.setOnClickListener(null);

        if (isSavingBatteryShown()) {
            restoreBrightness();
        }

        if (removeView.getVisibility() == View.VISIBLE) {
            removeView.setVisibility(View.GONE);
        }

        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    /**
     * Down records positions and arms the long press. Move follows the finger and, after a long
     * press, tests the targets. Up opens the resize screen, hides the player, expands it on a tap,
     * or clamps and saves the final position. Returns true for down, move and a plain drag
     * release, and false otherwise.
     */
    public boolean handleTouch(MotionEvent event) {
        boolean shouldConsume = false;
        // Read from the view rather than the field; moves write the new x and y into it.
        LayoutParams layoutParams = (LayoutParams) floatingView.getLayoutParams();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                handler.postDelayed(longPressRunnable, 180);
                touchDownX = rawX;
                touchDownY = rawY;
                windowStartX = layoutParams.x;
                windowStartY = layoutParams.y;
                shouldConsume = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, if the window started at x 40 and the finger went down at raw x 100
                // and is now at 160, windowX is 100.
                int windowX = windowStartX + (rawX - touchDownX);
                int windowY = windowStartY + (rawY - touchDownY);
                if (longPressed) {
                    // Both targets are centred horizontally. On a 1080 px screen with a 120 px
                    // remove icon, the left edge is 480 and the right edge 600. The window is over
                    // it when it spans 480 to 600 and its bottom reaches 1.5 icon heights above
                    // the icon's top. For the resize icon, the window must span its width and have
                    // its top no lower than 1.5 icon heights below the icon's top.
                    int halfRemoveIconWidth = removeIconWidth / 2;
                    int removeIconLeft = (screenSize.x / 2) - halfRemoveIconWidth;
                    int removeIconRight = (screenSize.x / 2) + halfRemoveIconWidth;
                    int removeIconTop = removeIconLocation[1] - (int) (removeIconHeight * 1.5);

                    int halfResizeIconWidth = resizeIconWidth / 2;
                    int resizeIconRight = (screenSize.x / 2) + halfResizeIconWidth;
                    int resizeIconBottom = resizeIconLocation[1] + (int) (resizeIconHeight * 1.5);

                    // resize icon
                    if (windowX <= ((screenSize.x / 2) - halfResizeIconWidth)
                            && (windowX + width) >= resizeIconRight
                            && resizeIconBottom >= windowY) {
                        // The two targets are tested independently, so both flags can be true;
                        // ACTION_UP then prefers resize.
                        overResizeIcon = true;
                        // resize icon
                        resizeIcon.getLayoutParams().height = (int) (resizeIconHeight * 1.5);
                        resizeIcon.getLayoutParams().width = (int) (resizeIconWidth * 1.5);
                    } else {
                        overResizeIcon = false;
                        // resize icon
                        resizeIcon.getLayoutParams().height = resizeIconHeight;
                        resizeIcon.getLayoutParams().width = resizeIconWidth;
                    }

                    // close icon
                    if (windowX <= removeIconLeft && (windowX + width) >= removeIconRight
                            && removeIconTop <= (windowY + height)) {
                        overRemoveIcon = true;
                        // remove icon
                        removeIcon.getLayoutParams().height = (int) (removeIconHeight * 1.5);
                        removeIcon.getLayoutParams().width = (int) (removeIconWidth * 1.5);
                    } else {
                        overRemoveIcon = false;
                        // remove icon
                        removeIcon.getLayoutParams().height = removeIconHeight;
                        removeIcon.getLayoutParams().width = removeIconWidth;
                    }
                    windowManager.updateViewLayout(removeView, (LayoutParams) removeView.getLayoutParams());
                }
                layoutParams.x = windowX;
                layoutParams.y = windowY;
                windowManager.updateViewLayout(floatingView, layoutParams);
                shouldConsume = true;
                break;
            case MotionEvent.ACTION_UP:
                lastUpTime = System.currentTimeMillis();
                // Ends the long-press state and shrinks both icons. removeCallbacks cancels the
                // long press if 180 ms have not yet passed.
                longPressed = false;

                removeIcon.getLayoutParams().height = removeIconHeight;
                removeIcon.getLayoutParams().width = removeIconWidth;

                resizeIcon.getLayoutParams().height = resizeIconHeight;
                resizeIcon.getLayoutParams().width = resizeIconWidth;

                removeView.setVisibility(View.GONE);
                handler.removeCallbacks(longPressRunnable);
                if (overResizeIcon) {
                    playerView.setOnTouchListener(null);
                    playerView.setOnClickListener(null);

                    // Before Android M, the app counts as running if any task from getRunningTasks
                    // has a base activity in this package. From M on, only getAppTasks below
                    // decides.
                    ActivityManager am = (ActivityManager) HDApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                    boolean running = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
                        for (ActivityManager.RunningTaskInfo info : taskInfo) {
                            if (info.baseActivity.getPackageName()
                                    .equals(HDApplication.getInstance().getPackageName())) {
                                running = true;
                                break;
                            }
                        }
                    }

                    boolean launched = false;
                    List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                    for (ActivityManager.AppTask task : appTasks) {
                        if (task.getTaskInfo().baseIntent.getComponent().getPackageName()
                                .equals(HDApplication.getInstance().getPackageName())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On M and later, a task of this package with no top activity is
                                // relaunched through TabBarActivity with JUMP_TO_RESIZE_PLAYER,
                                // and the loop stops. Any other matching task only marks the app
                                // as running.
                                if (task.getTaskInfo().topActivity == null) {
                                    Intent resizeIntent = new Intent(HDApplication.getInstance().getApplicationContext(), TabBarActivity.class);
                                    resizeIntent.putExtra("JUMP_TO_RESIZE_PLAYER", true);
                                    try {
                                        PendingIntent pendingIntent = PendingIntent.getActivity(HDApplication.getInstance().getApplicationContext(), 3, resizeIntent, 0);
                                        pendingIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                    launched = true;
                                    break;
                                }
                            }
                            running = true;
                        }
                    }

                    // a task without a top activity has already been relaunched through the tab bar
                    if (!launched) {
                        // A running app gets ResizePlayerActivity in a new task; otherwise
                        // TabBarActivity starts with JUMP_TO_RESIZE_PLAYER. Every launch sends a
                        // PendingIntent with request code 3 at once and only logs a cancellation.
                        if (running) {
                            Intent resizeIntent = new Intent(HDApplication.getInstance().getApplicationContext(), ResizePlayerActivity.class);
                            resizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                PendingIntent pendingIntent = PendingIntent.getActivity(HDApplication.getInstance().getApplicationContext(), 3, resizeIntent, 0);
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent resizeIntent = new Intent(HDApplication.getInstance().getApplicationContext(), TabBarActivity.class);
                            resizeIntent.putExtra("JUMP_TO_RESIZE_PLAYER", true);
                            try {
                                PendingIntent pendingIntent = PendingIntent.getActivity(HDApplication.getInstance().getApplicationContext(), 3, resizeIntent, 0);
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    overResizeIcon = false;
                } else if (overRemoveIcon) {
                    // Dropping the window on the remove target hides it, which also stops
                    // playback.
                    hide();
                    overRemoveIcon = false;
                } else {
                    int diffX = rawX - touchDownX;
                    int diffY = rawY - touchDownY;
                    // A tap means the finger moved at most 10 px on each axis and was down for
                    // under 180 ms. For example, a press at (200, 300) released at (205, 296)
                    // after 120 ms saves the current position and opens the expanded player.
                    if (Math.abs(diffX) <= 10 && Math.abs(diffY) <= 10 && ((lastUpTime - downTime) < 180)) {
                        boolean expanded = (expandedView != null && expandedView.getVisibility() == View.VISIBLE);
                        if (!expanded) {
                            savedPosition[0] = this.layoutParams.x;
                            savedPosition[1] = this.layoutParams.y;
                            showExpandedPlayer();
                        }
                    } else {
                        // Otherwise the final position is clamped inside the screen, leaving a 25
                        // dp margin at the bottom. At density 3 the margin is 75 px, so with a
                        // 2000 px screen height and a 300 px window, y is capped at 1625. The
                        // clamped spot becomes savedPosition.
                        windowX = windowStartX + diffX;
                        if (windowX < 0) {
                            windowX = 0;
                        } else if ((floatingView.getWidth() + windowX) > screenSize.x) {
                            windowX = screenSize.x - floatingView.getWidth();
                        }

                        windowY = windowStartY + diffY;
                        int padding = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
                        if (windowY < 0) {
                            windowY = 0;
                        } else if ((floatingView.getHeight() + padding + windowY) > screenSize.y) {
                            windowY = screenSize.y - (padding + floatingView.getHeight());
                        }

                        layoutParams.x = windowX;
                        layoutParams.y = windowY;
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        savedPosition[0] = windowX;
                        savedPosition[1] = windowY;
                        overRemoveIcon = false;
                        overResizeIcon = false;
                        shouldConsume = true;
                    }
                }
                break;
        }
        return shouldConsume;
    }

    /**
     * True when playerView has the stored floating width. The expanded and immersive layouts set
     * it to MATCH_PARENT (-1), so they return false.
     */
    public boolean isMini() {
        return playerView.getLayoutParams().width == width;
    }

    /**
     * Only a window that requests user landscape orientation counts as full screen.
     */
    public boolean isFullScreen() {
        return layoutParams.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /**
     * False before initViews creates batteryView; after that, true only while it is visible.
     */
    public boolean isSavingBatteryShown() {
        return batteryView != null && batteryView.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts back the saved system brightness, brightness mode, timeout and window position, and
     * lets the window follow the system brightness again. layoutParams changes take effect only
     * when the caller next calls updateViewLayout.
     */
    public void restoreBrightness() {
        batteryView.hideView();

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);

        layoutParams.screenBrightness = LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        layoutParams.x = savedPosition[0];
        layoutParams.y = savedPosition[1];
    }

    /**
     * Fills screenSize from the default display, using getSize from API 13 and the width and
     * height getters before that. It must run before any drag, dock or slide that reads
     * screenSize.
     */
    public void updateScreenSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            screenSize.set(
                    windowManager.getDefaultDisplay().getWidth(),
                    windowManager.getDefaultDisplay().getHeight());
        }
    }
}
