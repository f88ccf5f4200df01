package com.milelia.musicplayer.streamplayer.utilities;

import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a backup server call: "Timestamp" is the time in seconds, and "Authtoken" the hex
 * HMAC-SHA256 of the full action URL followed by that timestamp, under the app's key.
 */
public final class AuthHeaders {
    private static final String KEY = "hdapps-music-backup";

    public static HashMap<String, String> buildAuthHeaders(String fullActionUrl) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authtoken", sign(fullActionUrl + timestamp));
        headers.put("Timestamp", timestamp);
        return headers;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
