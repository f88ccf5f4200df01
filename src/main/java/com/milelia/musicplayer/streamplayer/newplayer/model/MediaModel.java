/*
 * Carries one track's url, title, artist, artwork url, source label and stream url, plus an
 * untyped trackInfo payload, and moves the six strings through an Android Parcel. The Parcel
 * constructor reads them in exactly the order writeToParcel writes them.
 */
package com.milelia.musicplayer.streamplayer.newplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {
    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new MediaModel(parcel);
        }

        public final Object[] newArray(int size) {
            return new MediaModel[size];
        }
    };
    public String artworkUrl;
    public String artist;
    public String streamUrl;
    public String sourceLabel;
    public String title;
    /**
     * Not written to the Parcel, so a copy rebuilt from one always has trackInfo null.
     */
    public Object trackInfo;
    public String url;

    public MediaModel() {
    }

    /**
     * Reordering a read here without the matching write would shift each value into the
     * neighbouring field.
     */
    public MediaModel(Parcel parcel) {
        this.url = parcel.readString();
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.artworkUrl = parcel.readString();
        this.sourceLabel = parcel.readString();
        this.streamUrl = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.url);
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeString(this.artworkUrl);
        parcel.writeString(this.sourceLabel);
        parcel.writeString(this.streamUrl);
    }
}
