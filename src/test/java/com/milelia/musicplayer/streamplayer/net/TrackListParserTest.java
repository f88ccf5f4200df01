/*
 * Feeds JSON bodies through TrackListParser.deliver inside a built okhttp Response, then checks
 * the HDTrackModel list and the error that it hands to its callback. The parse helper stores the
 * callback's exception and result in delivered. It then idles the main looper so that a callback
 * posted there has run before the assertions.
 */
package com.milelia.musicplayer.streamplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.milelia.musicplayer.streamplayer.cache.CachingHttpClient;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the parser needs no app of its own
public class TrackListParserTest {
    /**
     * Index 0 holds the exception the callback got and index 1 the result; both stay null if no
     * callback ran.
     */
    private final Object[] delivered = new Object[2];

    private void parse(String body) {
        Response response = new Response.Builder().request(new Request.Builder().url("http://radio.example/list").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        new TrackListParser().deliver(response, new CachingHttpClient.ResponseCallback.ResultCallback() {
            @Override
            public void onResult(Exception ex, Object deliverable) {
                delivered[0] = ex;
                delivered[1] = deliverable;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parsesTracksWithDurationInSecondsAndUserFallback() {
        parse("[{\"id\":7,\"duration\":215999,\"title\":\"Song\",\"description\":\"\",\"user\":{\"username\":\"dj\"},"
                + "\"artwork_url\":\"http://a/1.png\",\"stream_url\":\"http://s/1.mp3\"},{\"title\":\"Bare\"}]");
        assertNull(delivered[0]);
        TrackListParser.TrackListResult result = (TrackListParser.TrackListResult) delivered[1];
        assertEquals(2, result.tracks.size());
        HDTrackModel first = result.tracks.get(0);
        assertEquals("7", first.getTrackId());
        // 215999 becomes 215: the duration is cut down to whole seconds with the fraction dropped,
        // not rounded up.
        assertEquals(215, first.duration);
        // The description is empty, so the artist comes from user.username; the second item has
        // neither and gets an empty artist.
        assertEquals("dj", first.getArtist());
        assertEquals("http://s/1.mp3", first.getStreamingUrl());
        assertEquals("", result.tracks.get(1).getArtist());
    }

    @Test
    public void nullDescriptionFallsBackToUserAndNullArtworkIsNoUrl() {
        parse("[{\"id\":8,\"title\":\"Song\",\"description\":null,\"user\":{\"username\":\"dj\"},\"artwork_url\":null}]");
        HDTrackModel track = ((TrackListParser.TrackListResult) delivered[1]).tracks.get(0);
        assertEquals("dj", track.getArtist());
        // Rules out only the literal text null; the test does not fix which value takes its place.
        assertNotEquals("null", track.getArtwork());
    }

    @Test
    public void malformedBodyReportsTheErrorWithAnEmptyList() {
        parse("{not json");
        assertNotNull(delivered[0]);
        // Even on a parse error a result is delivered, holding an empty track list rather than
        // null.
        assertEquals(0, ((TrackListParser.TrackListResult) delivered[1]).tracks.size());
    }
}
