package com.milelia.musicplayer.streamplayer.database.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Links a playlist to a track. trackId holds the track's row id (pdTrackId) and playlistId holds
 * the playlist id (pdPlaylistId); both are numeric row ids, unlike the string trackId in
 * HDTrackModel.
 */
public class HDPlaylistDetailItem extends HDModel implements Parcelable {
    public static final Creator<HDPlaylistDetailItem> CREATOR = new Creator<HDPlaylistDetailItem>() {
        public final HDPlaylistDetailItem createFromParcel(Parcel in) {
            return new HDPlaylistDetailItem(in);
        }

        public final HDPlaylistDetailItem[] newArray(int size) {
            return new HDPlaylistDetailItem[size];
        }
    };
    public long trackId;
    public long playlistId;
    public long sortIndex;

    public HDPlaylistDetailItem(long id, long trackId, long playlistId, long index) {
        setId(id);
        this.trackId = trackId;
        this.playlistId = playlistId;
        sortIndex = index;
    }

    /**
     * Reads the four longs in exactly the order writeToParcel writes them. Reordering either side
     * corrupts every field.
     */
    public HDPlaylistDetailItem(Parcel in) {
        setId(in.readLong());
        trackId = in.readLong();
        playlistId = in.readLong();
        sortIndex = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(trackId);
        dest.writeLong(playlistId);
        dest.writeLong(sortIndex);
    }

}
