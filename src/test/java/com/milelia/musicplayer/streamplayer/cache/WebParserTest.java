package com.milelia.musicplayer.streamplayer.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebParserTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void ask(WebParser parser, String videoId, final List<String> answers) {
        parser.videoId = videoId;
        parser.loadPage("https://www.youtube.com/watch?v=" + videoId, new WebParser.PageHandler(parser,
                new WebParser.UrlCallback() {
                    @Override
                    public void onResult(String url) {
                        answers.add(videoId + " " + url);
                    }
                }, "small", videoId));
    }

    @Test
    public void anUnknownVideoHasNoStreamAndOnlyTheVideoAskedForLastIsAnswered() throws Exception {
        await(() -> HDApplication.getInstance().getInHouseManager().parserScript != null);
        WebParser parser = new WebParser(RuntimeEnvironment.getApplication());
        List<String> answers = new ArrayList<>();
        ask(parser, "nosuchvideo", answers);
        await(() -> answers.size() == 1);
        ask(parser, "vQ3kT9mLp2A", answers);
        ask(parser, "Fm6gH9jKl2D", answers);
        await(() -> answers.size() == 2);
        long more = System.currentTimeMillis() + 1000; // the first one's answer would come by then
        await(() -> System.currentTimeMillis() > more);
        assertEquals("[nosuchvideo null, Fm6gH9jKl2D https://www.youtube.com/media/Fm6gH9jKl2D-small.mp4]", answers.toString());
    }
}
