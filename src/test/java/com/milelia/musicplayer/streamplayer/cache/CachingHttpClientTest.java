/*
 * Checks what happens when loadWithCache is started a second time before the first load ends. The
 * first load must end with a RequestException whose message is "canceled", and only the newer
 * query's page may arrive. The shared callback sorts each call into errors or pages, and
 * Device.settle runs the loads.
 */
package com.milelia.musicplayer.streamplayer.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.exception.RequestException;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachingHttpClientTest {
    @BeforeClass
    public static void server() throws Exception {
        // StandIn routes the search requests to its local server, so it must be running before any
        // load.
        StandIn.ensureRunning();
    }

    @Test
    public void aLoadCancelledByANewerOneEndsWithTheCanceledMessageTheScreensSkip() {
        Application app = RuntimeEnvironment.getApplication();
        CachingHttpClient client = new CachingHttpClient(app);
        final List<Exception> errors = new ArrayList<>();
        final List<SearchResultParser.TrackResult> pages = new ArrayList<>();
        CachingHttpClient.LoadCallback callback = new CachingHttpClient.LoadCallback() {
            @Override
            public void onLoaded(CachingHttpClient client, Exception error, Object result) {
                if (error != null) {
                    errors.add(error);
                } else {
                    pages.add((SearchResultParser.TrackResult) result);
                }
            }
        };
        // Each request gets its own parser, so the two loads share no parsing state.
        SearchResultParser older = new SearchResultParser(app, 0);
        SearchResultParser newer = new SearchResultParser(app, 0);
        client.loadWithCache(new SearchRequest("mira", null), older, 1000f, callback);
        client.loadWithCache(new SearchRequest("late tram", null), newer, 1000f, callback);
        // Both loads and their callbacks must be done after this settle, since the asserts follow
        // at once.
        new Device().settle();

        assertEquals(1, errors.size());
        // what SearchOnlineSongFragment, PlaylistSearchFragment and OnlinePlaylistDetailActivity test
        assertEquals(RequestException.class, errors.get(0).getClass());
        // The message is lower-cased first, so the check holds for "Canceled" as well as
        // "canceled".
        assertEquals("canceled", errors.get(0).getLocalizedMessage().toLowerCase());
        assertEquals(1, pages.size());
        // The single page that arrives comes from the newer query.
        assertEquals("Late Tram Home", pages.get(0).tracks.get(0).getTitle());
    }
}
