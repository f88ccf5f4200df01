/*
 * Names the local broadcast actions the radio service and notification send to screens; every
 * sender and receiver must use these same strings.
 */
package com.milelia.musicplayer.streamplayer.radioplayer;

public final class RadioPlayerActions {
    public static String currentItemChangedEvent = "RadioPlayer_onCurrentItemChanged";
    public static String durationChangedEvent = "RadioPlayer_onDurationChanged";
    public static String playbackStateChangedEvent = "RadioPlayer_onPlaybackStateChanged";
    public static String queueChangedEvent = "RadioPlayer_onQueueChanged";
    public static String radioPlayerCloseEvent = "RadioPlayer_onRadioPlayerClose";
    public static String radioPlayerStartedStoppedEvent = "RadioPlayer_onRadioPlayerStatedStoped";
}
