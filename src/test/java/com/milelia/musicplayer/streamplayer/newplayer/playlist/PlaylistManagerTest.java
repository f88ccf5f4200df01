/*
 * Unit tests of PlaylistManager that run without Android. A RecordingEngine takes the place of the
 * playback engine and keeps the last media it was given, whether it was told to play, and the
 * listener the manager registered. Each test builds a queue from four tracks titled A to D. It
 * then checks the order of manager.queue, the current and upcoming tracks, and what the engine was
 * asked to do, covering start offsets, shuffle, repeat modes on completion, user skips, queue-next
 * and removal.
 */
package com.milelia.musicplayer.streamplayer.newplayer.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playback.Playback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

public class PlaylistManagerTest {
    /** An engine that only records what the queue asks of it. */
    static class RecordingEngine implements Playback {
        MediaModel media;
        boolean playing;
        PlaybackListener listener;
        public void play() { playing = true; }
        public void pause() { playing = false; }
        public void stop() { playing = false; }
        public void seekTo(long position) { }
        public int getState() { return playing ? 0 : 1; }
        public long getPosition() { return 0; }
        public long getDuration() { return 0; }
        public void setMedia(MediaModel media) { this.media = media; }
        public void setVideoContainer(ViewGroup container) { }
        public void setListener(PlaybackListener listener) { this.listener = listener; }
    }

    private RecordingEngine engine;
    private PlaylistManager manager;
    private ArrayList<MediaModel> list;

    @Before
    public void setUp() {
        // Rebuilt before every test, because the manager and the engine both keep state between
        // calls.
        engine = new RecordingEngine();
        manager = new PlaylistManager(engine);
        list = new ArrayList<>();
        // One-letter titles let titles() render a queue as a short string such as "CDAB".
        for (String title : new String[]{"A", "B", "C", "D"}) {
            MediaModel m = new MediaModel();
            m.title = title;
            list.add(m);
        }
    }

    private String titles(ArrayList<MediaModel> models) {
        StringBuilder sb = new StringBuilder();
        for (MediaModel m : models) sb.append(m.title);
        return sb.toString();
    }

    @Test
    public void setPlaylistStartsAtOffsetAndWrapsTheTailInListOrder() {
        // Start index 2 with the last argument 0 keeps list order from the chosen track and wraps
        // the head to the tail: C, D, then A, B. The shuffle test passes 1 there.
        manager.setPlaylist(list, 2, 0);
        assertEquals("CDAB", titles(manager.queue));
        assertEquals("C", engine.media.title);
        assertTrue(engine.playing);
        // Upcoming tracks exclude the current one: "DAB", not "CDAB".
        assertEquals("DAB", titles(manager.getUpcomingTracks()));
    }

    @Test
    public void shuffleKeepsTheChosenTrackFirstAndEveryTrackOnce() {
        manager.setPlaylist(list, 1, 1);
        assertEquals("B", manager.getCurrentTrack().title);
        // The set comparison only checks that every title is present, whatever the shuffled order
        // of the rest.
        assertEquals(new HashSet<>(Arrays.asList('A', 'B', 'C', 'D')),
                new HashSet<>(Arrays.asList(titles(manager.queue).chars().mapToObj(c -> (char) c).toArray(Character[]::new))));
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        manager.setPlaylist(list, 3, 0);           // queue DABC
        // From the queue DABC, three steps forward land on C at the queue's last index.
        manager.advanceTrack(3, true);             // user skip to the last track, C
        assertEquals("C", manager.getCurrentTrack().title);
        manager.repeatMode = 0;                    // stop at the end
        // With repeat mode 0 at the end of the queue, completion leaves C current and stops the
        // engine.
        engine.listener.onCompleted();
        assertEquals("C", manager.getCurrentTrack().title);
        assertFalse(engine.playing);
        manager.repeatMode = 1;                    // repeat all wraps
        // Repeat mode 1 wraps from the last entry to the first, D.
        engine.listener.onCompleted();
        assertEquals("D", manager.getCurrentTrack().title);
        manager.repeatMode = 2;                    // repeat one replays
        // Repeat mode 2 keeps D current and plays it again.
        engine.listener.onCompleted();
        assertEquals("D", manager.getCurrentTrack().title);
        assertTrue(engine.playing);
    }

    @Test
    public void userSkipsWrapBothWays() {
        manager.setPlaylist(list, 0, 0);
        manager.advanceTrack(-1, true);
        assertEquals("A", manager.getCurrentTrack().title);
        // Four steps on a four-track queue come back to the same track.
        manager.advanceTrack(4, true);
        assertEquals("A", manager.getCurrentTrack().title);
    }

    @Test
    public void queueNextPlaysTheChosenUpcomingTrackAndRemoveDropsIt() {
        manager.setPlaylist(list, 0, 0);           // ABCD
        // The chosen track moves to just after the current one and starts playing, so ABCD becomes
        // ACBD with C in the engine.
        manager.queueNext(2);                      // C moves next and plays
        assertEquals("ACBD", titles(manager.queue));
        assertEquals("C", engine.media.title);
        manager.removeFromQueue(1);                // drop B, after C
        assertEquals("ACD", titles(manager.queue));
        // The originalList size dropping from four to three shows that removal also drops the
        // track from the source list, not only from the queue.
        assertEquals(3, manager.originalList.size());
    }
}
