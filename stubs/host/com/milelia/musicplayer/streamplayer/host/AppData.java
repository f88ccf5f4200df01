package com.milelia.musicplayer.streamplayer.host;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Host part, not app code: keeps the app's prefs and databases in the folder named by
 * -Dstreamplayer.data between runs of the start program, as a device keeps them between launches.
 */
public final class AppData {
    private static final String[] KEPT = {"shared_prefs", "databases"};

    private AppData() {
    }

    private static File folder() {
        String path = System.getProperty("streamplayer.data");
        return path == null ? null : new File(path);
    }

    /** Copies the kept data into the app's data dir; called before the application starts. */
    public static void restore(Context context) {
        File folder = folder();
        if (folder != null) {
            copy(folder, context.getDataDir());
        }
    }

    public static void save(Context context) {
        File folder = folder();
        if (folder != null) {
            copy(context.getDataDir(), folder);
        }
    }

    private static void copy(File from, File to) {
        for (String name : KEPT) {
            File[] files = new File(from, name).listFiles();
            if (files == null) {
                continue;
            }
            File dir = new File(to, name);
            dir.mkdirs();
            for (File file : files) {
                try {
                    Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
