/*
 * Holds the event name strings for player metadata, queue and playback state changes.
 */
package com.milelia.musicplayer.streamplayer.newplayer.event;

public final class PlayerEvents
{

    public static String metadataChangedEvent = "Player_onMetadataChanged";
    public static String queueChangedEvent = "Player_onQueueChanged";
    public static String playbackStateChangedEvent = "Player_onPlaybackStateChanged";
}
