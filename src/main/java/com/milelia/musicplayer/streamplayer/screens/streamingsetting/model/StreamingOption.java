/*
 * Title and description text for one streaming-quality row; both fields are public and can be
 * changed.
 */
package com.milelia.musicplayer.streamplayer.screens.streamingsetting.model;

public final class StreamingOption {
    public String title;
    public String description;

    public StreamingOption(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
