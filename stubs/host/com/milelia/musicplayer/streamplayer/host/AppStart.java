package com.milelia.musicplayer.streamplayer.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host part, not app code, and no test: the start program. It runs the app under Robolectric as a
 * device would: the manifest's application, the launcher intent, the main looper until the app
 * settles; then it taps the views named on the command line, one after the other, prints the text
 * the screen shows and writes a screenshot. The app's data (prefs and database) lives in the folder
 * given by -Dstreamplayer.data between runs (TestHDApplication copies it in at start).
 *
 * Usage: java -cp ... AppStart [viewIdName ...]   (see README)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    public static void main(String[] args) {
        System.setProperty("streamplayer.taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        Device device = new Device();
        device.launch();
        String taps = System.getProperty("streamplayer.taps", "").trim();
        if (!taps.isEmpty()) {
            for (String idName : taps.split(" ")) {
                System.out.println("[tap] " + idName);
                device.tap(idName);
            }
        }
        Activity activity = device.top();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(Views.text(root));
        File screenshot = new File(System.getProperty("streamplayer.screenshot", "target/screen.png"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + screenshot.getPath());
        AppData.save(RuntimeEnvironment.getApplication());
    }
}
