/*
 * Checks WebParser.loadPage with a PageHandler: a video the server does not know is answered with
 * a null url. When two videos are asked for in a row, only the later one is answered. Each answer
 * is recorded as "videoId url".
 */
package com.milelia.musicplayer.streamplayer.cache;

import static org.junit.Assert.assertEquals;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebParserTest {
    private static void ask(WebParser parser, String videoId, List<String> answers) {
        // The parser's videoId is overwritten by each ask, which is how a later ask replaces an
        // earlier one.
        parser.videoId = videoId;
        parser.loadPage("https://www.youtube.com/watch?v=" + videoId,
                new WebParser.PageHandler(parser, url -> answers.add(videoId + " " + url), "small", videoId));
    }

    @Test
    public void anUnknownVideoHasNoStreamAndOnlyTheVideoAskedForLastIsAnswered() {
        // Playing.tabBar returns only once the app has its parser script.
        Device device = Playing.tabBar(true);
        WebParser parser = new WebParser(RuntimeEnvironment.getApplication());
        List<String> answers = new ArrayList<>();
        ask(parser, "nosuchvideo", answers);
        Playing.await(device, () -> answers.size() == 1);
        ask(parser, "vQ3kT9mLp2A", answers);
        ask(parser, "Fm6gH9jKl2D", answers);
        Playing.await(device, () -> answers.size() == 2);
        // The extra settle gives the dropped video time to answer, so its absence is not just a
        // slow reply.
        device.settle(); // the first one's answer would come by now
        assertEquals("[nosuchvideo null, Fm6gH9jKl2D https://www.youtube.com/media/Fm6gH9jKl2D-small.mp4]", answers.toString());
    }
}
