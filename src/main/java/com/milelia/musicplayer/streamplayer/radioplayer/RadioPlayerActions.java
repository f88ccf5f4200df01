package com.milelia.musicplayer.streamplayer.radioplayer;

/**
 * Action names of the radio player's local broadcasts. Receivers must match these exact strings.
 */
public final class RadioPlayerActions {
    public static String a = "RadioPlayer_onCurrentItemChanged";
    public static String b = "RadioPlayer_onDurationChanged";
    public static String c = "RadioPlayer_onPlaybackStateChanged";
    public static String d = "RadioPlayer_onQueueChanged";
    public static String e = "RadioPlayer_onRadioPlayerClose";
    public static String f = "RadioPlayer_onRadioPlayerStatedStoped";
}
