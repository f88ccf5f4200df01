/*
 * Holds one stored backup code shown as a row of the previous-backup list.
 */
package com.milelia.musicplayer.streamplayer.screens.backuptranfer.list;

public final class PreviousBackupItem {
    public String code;
}
