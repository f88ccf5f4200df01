/*
 * Parcelable track record. Two tracks are equal, and hash alike, when their trackId strings match,
 * so the numeric row id plays no part in set or map lookups. The string getters turn null into an
 * empty string, and getArtwork also stores a fixed default string in place of a null or empty
 * artwork. saved is neither written to the parcel nor copied, so the parcel and copy constructors
 * leave it false.
 */
package com.milelia.musicplayer.streamplayer.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class HDTrackModel extends HDModel implements Parcelable {
    public static final Creator<HDTrackModel> CREATOR = new Creator<HDTrackModel>() {
        public final HDTrackModel createFromParcel(Parcel in) {
            return new HDTrackModel(in);
        }

        public final HDTrackModel[] newArray(int size) {
            return new HDTrackModel[size];
        }
    };
    public Date createdAt;
    public String title;
    public String artist;
    public long duration;
    public long playHit;
    public long trackIndex;
    /**
     * Set to true only by TrackDao.cursorToTracks, for models built from database rows.
     */
    public boolean saved = false;

    private String trackId;
    private String artwork;
    private String streamingUrl;

    public HDTrackModel(long id, String trackId, long duration, Date createdAt, String title, String artist, String artwork, String streamingUrl, long playHit, long trackIndex) {
        setId(id);
        this.trackId = trackId;
        this.duration = duration;
        this.createdAt = createdAt;
        this.title = title;
        this.artist = artist;
        this.artwork = artwork;
        this.streamingUrl = streamingUrl;
        this.playHit = playHit;
        this.trackIndex = trackIndex;
    }

    public HDTrackModel(Parcel in) {
        setId(in.readLong());
        trackId = in.readString();
        duration = in.readLong();
        // -1 is the marker writeToParcel uses for a null createdAt, so it maps back to null here.
        final long createAt = in.readLong();
        createdAt = createAt == -1 ? null : new Date(createAt);
        title = in.readString();
        artist = in.readString();
        artwork = in.readString();
        streamingUrl = in.readString();
        playHit = in.readLong();
        trackIndex = in.readLong();
    }

    /**
     * Reads through the getters, so null strings in the source become empty strings here.
     * getArtwork also writes the default artwork into the source object when its artwork is null
     * or empty.
     */
    public HDTrackModel(HDTrackModel trackModel) {
        setId(trackModel.getId());
        trackId = trackModel.getTrackId();
        duration = trackModel.duration;
        createdAt = trackModel.createdAt;
        title = trackModel.getTitle();
        artist = trackModel.getArtist();
        artwork = trackModel.getArtwork();
        streamingUrl = trackModel.getStreamingUrl();
        playHit = trackModel.playHit;
        trackIndex = trackModel.trackIndex;
    }

    /**
     * For tracks not yet stored: id 0 makes TrackDao.insertTracks omit the id column. createdAt
     * stays null, and playHit and trackIndex stay 0.
     */
    public HDTrackModel(String trackId, long duration, String title, String artist, String artwork, String streamingUrl) {
        setId(0);
        this.trackId = trackId;
        this.duration = duration;
        this.title = title;
        this.artist = artist;
        this.artwork = artwork;
        this.streamingUrl = streamingUrl;
    }

    @Override
    public int hashCode() {
        return getTrackId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not an HDTrackModel falls through to identity comparison, which
        // cannot match this object, so the result is false.
        if (obj instanceof HDTrackModel) {
            return ((HDTrackModel) obj).getTrackId().equals(getTrackId());
        } else {
            return super.equals(obj);
        }
    }

    public final String getTrackId() {
        return trackId == null ? "" : trackId;
    }

    public final String getTitle() {
        return title == null ? "" : title;
    }

    public final String getArtist() {
        return artist == null ? "" : artist;
    }

    public final String getArtwork() {
        // Only null and the empty string are replaced; a whitespace-only value such as " " is
        // returned unchanged, and insertTracks trims it before checking again.
        if (artwork == null || artwork.isEmpty()) {
            artwork = "Fabrikam";
        }
        return artwork;
    }

    public final String getStreamingUrl() {
        return streamingUrl == null ? "" : streamingUrl;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getId());
        dest.writeString(trackId);
        dest.writeLong(duration);
        // Encodes the date as epoch milliseconds, with -1 reserved for null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artwork);
        dest.writeString(streamingUrl);
        dest.writeLong(playHit);
        dest.writeLong(trackIndex);
    }
}
