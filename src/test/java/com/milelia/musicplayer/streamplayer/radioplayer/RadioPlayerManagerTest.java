/*
 * Robolectric tests of the radio player through the RadioPlayerManager singleton and its service.
 * They cover tapping a station tile, playing station lists built by stations(), pausing on a
 * transient audio-focus loss, the full-screen radio screen, and stopping through the notification
 * posted under id 50. The expected queue contents come from fetching the same station JSON
 * addresses that stations() stores in localId, read by titles(). Queues are compared as sets of
 * titles, so order and repeated titles do not matter. Waits go through Playing.await with
 * conditions built on playing().
 */
package com.milelia.musicplayer.streamplayer.radioplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Touch;
import com.milelia.musicplayer.streamplayer.host.Views;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;
import com.milelia.musicplayer.streamplayer.screens.radio.ui.RadioPlayerActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerManagerTest {
    static RadioPlayerManager radio() {
        return RadioPlayerManager.InstanceHolder.getInstance();
    }

    static boolean playing() {
        // Counts as playing only when the service exists, is not loading and reports playbackState
        // 0. The && order stops a null service from being dereferenced.
        return radio().service != null && !radio().service.loading && radio().service.playbackState == 0;
    }

    static Notification notification() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(50);
    }

    /** Taps the first genre station (Pop, with Party mixed in) on the For You tab until it plays. */
    static Device firstGenreStation() {
        Device device = Playing.tabBar(true);
        RecyclerView stations = device.top().findViewById(R.id.genresRadioView).findViewById(R.id.rvRadio);
        // Taps the first child of the genre station list and returns only after playing() holds.
        Touch.tap(stations, stations.getChildAt(0));
        Playing.await(device, RadioPlayerManagerTest::playing);
        return device;
    }

    /** The titles of the stand-in's track lists of these station tags. */
    static Set<String> titles(String... tags) throws Exception {
        Set<String> titles = new HashSet<>();
        for (String tag : tags) {
            // Each tag's JSON array is fetched with a blocking OkHttp call on the test thread, and
            // the "title" of each entry is collected.
            JSONArray tracks = new JSONArray(new OkHttpClient().newCall(new Request.Builder()
                    .url("https://radio.example/stations/" + tag + ".json").build()).execute().body().string());
            for (int i = 0; i < tracks.length(); i++) {
                titles.add(tracks.getJSONObject(i).getString("title"));
            }
        }
        return titles;
    }

    static Set<String> queued() {
        Set<String> titles = new HashSet<>();
        // Reads the service's queue directly. Every caller uses it after playing() in the same &&
        // chain, so the service is not null here.
        for (MediaModel media : radio().service.queue.queue) {
            titles.add(media.title);
        }
        return titles;
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvRadioTitle)).getText().toString();
    }

    @Test
    public void aTappedStationPlaysWithItsTitleOnTheBarItsTileMarkedAndItsNotification() throws Exception {
        Device device = firstGenreStation();
        MediaModel first = radio().getCurrentMedia();
        // The bar shows the title, then the track's duration formatted by
        // DateUtils.formatElapsedTime, which reads its argument as seconds, each followed by a
        // newline.
        String bar = first.title + "\n" + DateUtils.formatElapsedTime(((HDTrackModel) first.trackInfo).duration) + "\n";
        Playing.await(device, () -> Views.text(device.top().findViewById(R.id.radioPlayer)).equals(bar));
        RecyclerView stations = device.top().findViewById(R.id.genresRadioView).findViewById(R.id.rvRadio);
        ImageView wave = stations.getChildAt(0).findViewById(R.id.ivWaveAnimation);
        // Only the tapped tile is marked: its wave animation is shown and running and its loading
        // spinner is gone. The second tile's playing overlay stays hidden.
        assertTrue(wave.isShown() && ((AnimationDrawable) wave.getDrawable()).isRunning());
        assertEquals(View.GONE, stations.getChildAt(0).findViewById(R.id.rdLoading).getVisibility());
        assertEquals(View.GONE, stations.getChildAt(1).findViewById(R.id.flPlayingView).getVisibility());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        device.tap("ivPlayPause"); // the bar's pause
        Playing.await(device, () -> radio().service.playbackState == 1);
        device.tap("ivNext");
        // Comparing by reference waits until the service switches to a different MediaModel
        // object, not just a change of state.
        Playing.await(device, () -> playing() && radio().getCurrentMedia() != first);

        View allGenres = device.top().findViewById(R.id.radioAllGenresView);
        shadowOf((View) allGenres.findViewById(R.id.ivImageView)).checkedPerformClick();
        Set<String> newAndTop = titles("new", "top");
        // After the all-genres tile is clicked, the queue must hold exactly the titles of the new
        // and top stations.
        Playing.await(device, () -> playing() && queued().equals(newAndTop));
        device.tap("radioPlayer");
        assertEquals(RadioPlayerActivity.class, device.top().getClass());
    }

    @Test
    public void aShortCallPausesTheRadioAndItPlaysOnWhenTheCallEnds() {
        Device device = firstGenreStation();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Takes the focus listener from the last audio-focus request recorded by the shadow
        // AudioManager, so the test can feed focus changes as the system would during a call.
        AudioManager.OnAudioFocusChangeListener radioFocus = shadowOf(audio).getLastAudioFocusRequest().listener;
        radioFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Playing.await(device, () -> radio().service.playbackState == 1);
        // Regaining focus after a transient loss must resume playback without any tap.
        radioFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Playing.await(device, RadioPlayerManagerTest::playing);
    }

    @Test
    public void theRadioScreenFollowsTheRadioAndTheNotificationsStopClosesItAndTheBar() throws Exception {
        Device device = firstGenreStation();
        device.tap("radioPlayer");
        Activity screen = device.top();
        // The radio screen opens showing the current station title.
        assertEquals(radio().getCurrentMedia().title, title(screen));
        device.tap("radioView"); // shows the controls
        MediaModel first = radio().getCurrentMedia();
        device.tap("ivRadioNext");
        // Waits both for the switch to new media and for the screen's title to follow it.
        Playing.await(device, () -> playing() && radio().getCurrentMedia() != first
                && radio().getCurrentMedia().title.equals(title(screen)));
        assertEquals(radio().service.queue.getUpcomingTracks().get(0).title,
                ((ListView) screen.findViewById(R.id.lvRadioQueue)).getAdapter().getItem(0));
        device.tap("ivRadioPlayPause");
        Playing.await(device, () -> radio().service.playbackState == 1);
        device.tap("ivRadioPlayPause");
        Playing.await(device, RadioPlayerManagerTest::playing);

        notification().deleteIntent.send(); // the notification swiped away: stop
        device.settle();
        // Stopping from the notification finishes the radio screen, hides the bar, clears the
        // current list and cancels the notification.
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, device.top().findViewById(R.id.radioPlayer).getVisibility());
        assertNull(radio().getCurrentList());
        assertNull(notification());
    }

    /** Station lists made for the test: each row names the tags of its stations. */
    static RadioSection stations(String[]... rows) {
        // Each row becomes one ForYouSection. For example, rows {jazz, rock} and {chill, focus}
        // give two sections of two stations each, addressed by their tags.
        RadioSection list = new RadioSection();
        for (String[] row : rows) {
            ForYouSection section = new ForYouSection();
            for (String tag : row) {
                SectionItemModel station = new SectionItemModel();
                station.localId = "https://radio.example/stations/" + tag + ".json";
                section.items.add(station);
            }
            list.items.add(section);
        }
        return list;
    }

    @Test
    public void aStationIsTheTappedIndexOfBothListsOrOneShuffledPickAndEmptyListsStopTheRadio() throws Exception {
        Device device = Playing.tabBar(true);
        RadioSection list = stations(new String[]{"jazz", "rock"}, new String[]{"chill", "focus"});
        // With shuffle off, index 1 is taken from each row: rock and focus, whose titles must then
        // be queued together.
        radio().playItem(list, 1, false);
        Set<String> rockAndFocus = titles("rock", "focus");
        Playing.await(device, () -> playing() && queued().equals(rockAndFocus));

        radio().playItem(list, 0, true);
        Set<String> jazz = titles("jazz");
        Set<String> rock = titles("rock");
        // With shuffle on, the test accepts the titles of a single station from the first row,
        // either jazz or rock.
        Playing.await(device, () -> playing() && (queued().equals(jazz) || queued().equals(rock)));

        // Both rows point at the nothing station. The test expects the radio to clear its list,
        // reach playbackState 4, hide the bar and cancel its notification.
        radio().playItem(stations(new String[]{"nothing"}, new String[]{"nothing"}), 0, false);
        Playing.await(device, () -> radio().getCurrentList() == null && radio().service.playbackState == 4);
        assertEquals(View.GONE, device.top().findViewById(R.id.radioPlayer).getVisibility());
        assertNull(notification());
    }
}
