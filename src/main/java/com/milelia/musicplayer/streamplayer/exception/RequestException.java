package com.milelia.musicplayer.streamplayer.exception;

/**
 * Exception carrying a message.
 */
public final class RequestException extends Exception {
    /**
     * Creates the exception with the given message.
     * @param message the detail message.
     */
    public RequestException(String message) {
        // Only the message is kept; no cause is chained to this exception.
        super(message);
    }
}
