/*
 * Drives the floating player through its own views under Robolectric after the Playing helpers
 * start a queue, then checks what plays, the Up Next list, the window's size and place, and the
 * intents it starts. upNext reads the queue from the shared PlaybackController singleton's engine,
 * so each check sees the same playback state that the controls change. Track changes do not land
 * at once, so each step that moves the track waits with Playing.await on a condition instead of
 * asserting straight away.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Touch;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerControllerTest {
    /**
     * Puts a comma and a space after each upcoming title, so an empty queue gives an empty string.
     */
    private static String upNext() {
        StringBuilder titles = new StringBuilder();
        for (MediaModel model : PlaybackController.Instance.getInstance().service.engine.getUpcomingTracks()) {
            titles.append(model.title).append(", ");
        }
        return titles.toString();
    }

    /**
     * checkedPerformClick fails if the view is not shown or not enabled, so each click also checks
     * that the control can be used.
     */
    private static void click(View view) {
        shadowOf(view).checkedPerformClick();
    }

    @Test
    public void nextPreviousAndTheUpNextListChangeWhatPlays() {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 5, 0);
        TextView title = player.expandedView.trackAndActionView.titleText;
        click(player.playerView.findViewById(R.id.flNext));
        Playing.await(device, () -> "Summer Static".equals(title.getText().toString()));
        click(player.playerView.findViewById(R.id.flPrevious));
        Playing.await(device, () -> Playing.state() == 0 && "Paper Lanterns".equals(title.getText().toString()));

        RecyclerView list = player.floatingView.findViewById(R.id.rvUpNext);
        Touch.tap(list, list.getChildAt(1)); // Glass Balloon plays next
        Playing.await(device, () -> Playing.state() == 0 && "Glass Balloon".equals(Playing.title()));
        // After the jump, the three remaining titles follow in this order, and Glass Balloon is
        // not among them.
        assertEquals("Summer Static, Postcard Hearts, Neon Holiday, ", upNext());

        device.settle();
        View row = list.getChildAt(0);
        // Swiping the first row left by half its width reveals its Remove button, which the next
        // tap hits.
        Touch.swipe(list, row, -row.getWidth() / 2f, 0);
        Touch.tap(list, row.findViewById(R.id.tvRemove));
        device.settle();
        assertEquals("Postcard Hearts, Neon Holiday, ", upNext());
        // A row's hidden button text stays in the list's text, so the new first row reads Remove,
        // then Postcard Hearts.
        assertTrue(Views.text(list).startsWith("Remove\nPostcard Hearts\n"));

        // a long-press drag of the first row onto the second: what the list's drag helper hands the adapter
        assertTrue(player.expandedView.getTabView().getTabUpNextView().adapter.onItemMove(0, 1));
        assertEquals("Neon Holiday, Postcard Hearts, ", upNext());

        // Shuffle on sets mode 1; turning it off brings Postcard Hearts back before Neon Holiday,
        // which also undoes the order that the move above made.
        click(player.floatingView.findViewById(R.id.flShuffle));
        assertEquals(1, PlaybackController.Instance.getInstance().getShuffleMode());
        click(player.floatingView.findViewById(R.id.flShuffle)); // back to the list's order
        assertEquals("Postcard Hearts, Neon Holiday, ", upNext());
        click(player.floatingView.findViewById(R.id.flRepeat));
        assertEquals(1, PlaybackController.Instance.getInstance().getRepeatMode());
    }

    @Test
    public void theControlsTopBarAndLogoChangeThePlayer() {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        // Back while full screen leaves full screen and shows the expanded panel again.
        click(player.playerView.findViewById(R.id.flMinMax));
        assertTrue(player.isFullScreen()); // full screen: landscape, the player alone
        assertEquals(View.GONE, player.expandedView.getVisibility());
        player.floatingView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isFullScreen());
        assertEquals(View.VISIBLE, player.expandedView.getVisibility());

        click(player.playerView); // the controls again
        ImageView playPause = player.playerView.findViewById(R.id.ivPlayPause);
        // getCreatedFromResId tells which mipmap the icon was loaded from, so the checks compare
        // resources, not bitmaps.
        assertEquals(R.mipmap.ic_pause_circle_white, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        click(player.playerView.findViewById(R.id.flPlayPause));
        Playing.await(device, () -> Playing.state() == 1
                && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.mipmap.ic_play_circle_white);
        click(player.playerView.findViewById(R.id.flPlayPause));
        Playing.await(device, () -> Playing.state() == 0);
        View bottom = player.playerView.findViewById(R.id.videoControllBottomView);
        assertEquals("03:00", ((TextView) bottom.findViewById(R.id.tvTimeEnd)).getText().toString());
        View seekBar = bottom.findViewById(R.id.seekBar);
        // Dragging the seek bar across its whole width seeks to the end, and the test expects the
        // next track, Summer Static, to start.
        Touch.swipe((ViewGroup) bottom, seekBar, seekBar.getWidth(), 0); // to the end: the queue moves on
        Playing.await(device, () -> Playing.state() == 0 && "Summer Static".equals(Playing.title()));

        click(player.floatingView.findViewById(R.id.flMinimize));
        assertTrue(player.isMini());
        assertEquals(View.GONE, player.expandedView.getVisibility());
        Playing.dragWindow(player, player.layoutParams.x, player.layoutParams.y, 0); // a tap
        assertEquals(View.VISIBLE, player.expandedView.getVisibility());
        // The logo opens the track's watch page with ACTION_VIEW and leaves the player mini.
        click(player.playerView.findViewById(R.id.ivYtLogo));
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://m.youtube.com/watch?v=Hx7nB2cRw5E", watch.getDataString());
        assertTrue(player.isMini());

        // Reopens the panel so the return-to-app control can be tapped; even with the app in
        // front, the player ends mini.
        player.showExpandedPlayer();
        click(player.floatingView.findViewById(R.id.flReturnApp));
        assertTrue(player.isMini());
    }

    @Test
    public void aTrackThatFailedPlaysAgainOnPlay() throws Exception {
        Device device = Playing.tabBar(true);
        Playing.play(device, 2, 0);
        ShadowMediaPlayer failed = shadowOf(Playing.mediaPlayer());
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // the stream broke off
        Playing.await(device, () -> Playing.state() == 3);
        // the play button; a device's player answers start() after an error with another error
        failed.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        PlaybackController.Instance.getInstance().play();
        // Emulation covers only the play() call, so the await checks that the controller gets past
        // the extra error and reaches state 0.
        failed.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        Playing.await(device, () -> Playing.state() == 0);
    }

    @Test
    public void openAppFromTheBackgroundAsksAgainUntilTheAppIsBack() {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        device.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app counts as in the background
        player.showExpandedPlayer();
        click(player.floatingView.findViewById(R.id.flReturnApp)); // the app's task stays behind
        player.showExpandedPlayer();
        // The 300 ms idle lets delayed work from the expand run before the mini check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(player.isMini()); // asked again, which shrinks the player again

        device.launch(); // the app is back
        player.showExpandedPlayer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With the app in front, the same expand and wait leave the player full size.
        assertFalse(player.isMini());
    }

    @Test
    public void theSmallWindowDropsInsideTheScreenAndOnTheRemoveTarget() {
        Device device = Playing.tabBar(true);
        FloatingPlayerController player = Playing.play(device, 2, 0);
        device.tap(player.floatingView.findViewById(R.id.flMinimize));
        Point screen = new Point();
        player.windowManager.getDefaultDisplay().getSize(screen);
        int width = player.floatingView.getWidth();
        int height = player.floatingView.getHeight();

        // A drop at the far corner is clamped: the window stops its own width and height inside
        // the screen, plus a bottom margin of 25 dp rounded up to pixels. For a 480 by 800 screen,
        // a 200 by 120 window and density 1.5, that gives x 280 and y 800 - 120 - 38 = 642.
        Playing.dragWindow(player, screen.x, screen.y, 0);
        // Reads the attributes the window actually holds from its view root, not the controller's
        // own layoutParams.
        WindowManager.LayoutParams applied = player.floatingView.getViewRootImpl().mWindowAttributes;
        assertEquals(screen.x - width, applied.x);
        assertEquals(screen.y - height - (int) Math.ceil(25 * player.context.getResources().getDisplayMetrics().density), applied.y);

        // A drop at the bottom centre lands on the remove target: the window leaves the screen,
        // the controller no longer counts it attached, and the state becomes 4.
        Playing.dragWindow(player, (screen.x - width) / 2, screen.y - height, 250);
        assertFalse(Playing.windows().contains(player.floatingView));
        assertFalse(player.attached);
        assertEquals(4, Playing.state());
    }
}
