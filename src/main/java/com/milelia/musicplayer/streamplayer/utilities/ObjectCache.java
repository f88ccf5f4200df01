package com.milelia.musicplayer.streamplayer.utilities;

import java.util.HashMap;

/**
 * Hands objects that cannot travel in an Intent (such as a fragment) to another component of the
 * same process: putObject keeps the object under a new key, takeObject returns it once.
 */
public final class ObjectCache {
    private static final HashMap<String, Object> objects = new HashMap<>();
    private static long nextKey = 0;

    /**
     * @return a key that no other object in this process has been given
     */
    public static synchronized String putObject(Object object) {
        nextKey++;
        String key = "object_" + nextKey;
        objects.put(key, object);
        return key;
    }

    /**
     * Returns the object kept under key and removes it, or null for a null or unknown key.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T takeObject(String key) {
        if (key == null) {
            return null;
        }
        return (T) objects.remove(key);
    }
}
