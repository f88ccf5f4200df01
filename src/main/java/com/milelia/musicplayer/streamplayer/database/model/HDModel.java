/*
 * Base Parcelable model holding one long id, which every model here extends. Its parcel form is
 * just that id, and each subclass writes and reads the id first, followed by its own fields.
 */
package com.milelia.musicplayer.streamplayer.database.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDModel implements Parcelable {
    public static final Creator<HDModel> CREATOR = new Creator<HDModel>() {
        public final HDModel createFromParcel(Parcel in) {
            return new HDModel(in);
        }

        public final HDModel[] newArray(int size) {
            return new HDModel[size];
        }
    };
    private long id;

    public HDModel() {
        id = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reads through setId, so a subclass that overrides setId receives the value.
     */
    public HDModel(Parcel in) {
        setId(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getId());
    }
}
