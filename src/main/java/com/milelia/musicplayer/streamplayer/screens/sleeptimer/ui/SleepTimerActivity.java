/*
 * Lets the user pick hours and minutes, then runs a sleep countdown that pauses playback when it
 * ends, with pause, resume and reset controls. The countdown state lives in the app-wide
 * SleepTimerManager, so it outlives this screen. On creation the screen reads running and
 * remainingMillis to choose between restarting a running timer, showing a paused one, or showing
 * the pickers. Every tick callback shows the time through updateCountDown, and every finish
 * callback restores the pickers, cancels the manager and pauses playback.
 */
package com.milelia.musicplayer.streamplayer.screens.sleeptimer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.HDNativeAd.ScreenTracker;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.screens.sleeptimer.callback.SleepTimerCallback;
import com.milelia.musicplayer.streamplayer.screens.sleeptimer.helper.SleepTimerCountDown;
import com.milelia.musicplayer.streamplayer.screens.sleeptimer.helper.SleepTimerManager;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;

import java.util.concurrent.TimeUnit;

public class SleepTimerActivity extends BaseActivity {

    private ScreenTracker screenTracker;
    private LinearLayout startCountDownLayout;
    private LinearLayout resetCountDownLayout;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private TextView countDownText;
    private FrameLayout startButton;
    private FrameLayout pauseButton;
    private FrameLayout resumeButton;
    private FrameLayout resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);
        //Display interstitial ad
        InterstitialAdManager.showInterstitial(this);
        //Init Banner Ad
        AdView bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        startCountDownLayout = findViewById(R.id.layoutStartCountDown);
        resetCountDownLayout = findViewById(R.id.layoutResetCountDown);
        hoursPicker = findViewById(R.id.npSleepHrs);
        // Hours 0 to 23 and minutes 0 to 59 cap a run at 23:59, or 86,340,000 ms, which fits the
        // int product the start button computes.
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        minutesPicker = findViewById(R.id.npSleepMin);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(30);
        countDownText = findViewById(R.id.tvTimerCountDown);
        startButton = findViewById(R.id.ripStartCountDown);
        pauseButton = findViewById(R.id.ripPauseCountDown);
        resumeButton = findViewById(R.id.ripResumeCountDown);
        resetButton = findViewById(R.id.ripResetCountDown);

        //Auto start countdown if sleep timer is running
        if (HDApplication.getInstance().getSleepTimerHelper().running){
            // A running timer still reports to the callback of the screen that started it, so it
            // is restarted from its last stored remaining time with callbacks bound to this
            // screen's views; the time since that last tick, under a second, is counted again.
            startCountDownLayout.setVisibility(View.GONE);
            resetCountDownLayout.setVisibility(View.VISIBLE);

            HDApplication.getInstance().getSleepTimerHelper().start(HDApplication.getInstance()
                    .getSleepTimerHelper().remainingMillis, new SleepTimerCallback() {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountDown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    //Reset Count Down View
                    startCountDownLayout.setVisibility(View.VISIBLE);
                    resetCountDownLayout.setVisibility(View.GONE);
                    // cancel zeros the remaining time, so reopening the screen shows the pickers,
                    // and then playback is paused.
                    HDApplication.getInstance().getSleepTimerHelper().cancel();
                    PlaybackController.Instance.getInstance().pause();
                }
            });
        }else {
            if (HDApplication.getInstance().getSleepTimerHelper().remainingMillis > 0){  //TimerManager
                // is paused
                updateCountDown(HDApplication.getInstance().getSleepTimerHelper().remainingMillis);
                // updateCountDown has already switched to the countdown layout, so only the
                // buttons change here.
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
            }else {
                // Nothing left means no timer, so the pickers are shown.
                startCountDownLayout.setVisibility(View.VISIBLE);
                resetCountDownLayout.setVisibility(View.GONE);
            }
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path builds a SleepTimerCountDown itself instead of calling start, so
                // running is set by hand, as that class requires.
                SleepTimerManager sleepTimerManager = HDApplication.getInstance().getSleepTimerHelper();
                sleepTimerManager.running = true;
                // Example: 1 h 30 min gives (3600 + 1800) * 1000 = 5,400,000 ms. With 0 h 0 min
                // the timer finishes at once when started, which pauses playback.
                sleepTimerManager.timer = new SleepTimerCountDown(sleepTimerManager, (hoursPicker.getValue() * 3600 +
                        minutesPicker.getValue() * 60) * 1000, new SleepTimerCallback() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateCountDown(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        //Reset Count Down View
                        startCountDownLayout.setVisibility(View.VISIBLE);
                        resetCountDownLayout.setVisibility(View.GONE);
                        HDApplication.getInstance().getSleepTimerHelper().cancel();
                        PlaybackController.Instance.getInstance().pause();
                    }
                }).start();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
                //Pause sleep counter, keeping the remaining time
                SleepTimerManager sleepTimerManager = HDApplication.getInstance().getSleepTimerHelper();
                // Running false with remainingMillis still set is the paused state that onCreate
                // and resume look for.
                sleepTimerManager.running = false;
                if (sleepTimerManager.timer != null) {
                    sleepTimerManager.timer.cancel();
                    sleepTimerManager.timer = null;
                }
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the value stored at the last tick, so the countdown restarts from it.
                long remaining = HDApplication.getInstance().getSleepTimerHelper().remainingMillis;
                if (remaining > 0){
                    pauseButton.setVisibility(View.VISIBLE);
                    resumeButton.setVisibility(View.GONE);
                    HDApplication.getInstance().getSleepTimerHelper().start(remaining, new SleepTimerCallback() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            updateCountDown(millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            //Reset Count Down View
                            startCountDownLayout.setVisibility(View.VISIBLE);
                            resetCountDownLayout.setVisibility(View.GONE);
                            HDApplication.getInstance().getSleepTimerHelper().cancel();
                            PlaybackController.Instance.getInstance().pause();
                        }
                    });
                }else {
                    // With nothing left to resume, both buttons are hidden.
                    pauseButton.setVisibility(View.GONE);
                    resumeButton.setVisibility(View.GONE);
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reset Count Down View
                startCountDownLayout.setVisibility(View.VISIBLE);
                resetCountDownLayout.setVisibility(View.GONE);
                // Pause is shown again so that the next run starts with pause, not resume, on
                // offer.
                pauseButton.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.GONE);
                //Cancel sleep timer
                HDApplication.getInstance().getSleepTimerHelper().cancel();
            }
        });
    }

    /**
     * Switches to the countdown layout and shows the time as hours, minutes and seconds, each part
     * truncated. Example: 3,725,999 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, shown as
     * 01:02:05.
     */
    private void updateCountDown(long millisUntilFinished) {
        startCountDownLayout.setVisibility(View.GONE);
        resetCountDownLayout.setVisibility(View.VISIBLE);
        countDownText.setText(String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours
                                (millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.
                                toMinutes(millisUntilFinished))));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created on the first resume and reused on later ones
        if (screenTracker == null) {
            screenTracker = new ScreenTracker(this);
        }
        // The screen is tracked on every resume, not only the first.
        screenTracker.trackScreen(this);
    }
}
