/*
 * Parcelable playlist record with id, parent id, name, description, type, artwork, count and an
 * extra string. getName and getDescription turn null into an empty string. writeToParcel writes
 * the raw fields, so a null name or description survives a parcel round trip. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.milelia.musicplayer.streamplayer.database.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDPlaylistModel extends HDModel implements Parcelable {
    public static final Creator<HDPlaylistModel> CREATOR = new Creator<HDPlaylistModel>() {
        public final HDPlaylistModel createFromParcel(Parcel in) {
            return new HDPlaylistModel(in);
        }

        public final HDPlaylistModel[] newArray(int size) {
            return new HDPlaylistModel[size];
        }
    };
    public long parentId;
    private String name;
    public String description;
    public long type;
    public String artwork;
    public long count;
    public String extra;

    public HDPlaylistModel(long id, long parentId, String name, String description, long type) {
        setId(id);
        this.parentId = parentId;
        this.name = name;
        this.description = description;
        this.type = type;
    }

    /**
     * Builds an unsaved playlist with id 0 and parentId 0, and fixes type at 4.
     */
    public HDPlaylistModel(String name, String description) {
        setId(0);
        this.name = name;
        parentId = 0;
        this.description = description;
        type = 4;
    }

    /**
     * Copies only id, parentId, name, description and type. Artwork, count and extra keep their
     * defaults of null and 0. Because the copy reads through the getters, a null name or
     * description becomes an empty string.
     */
    public HDPlaylistModel(HDPlaylistModel playlistModel) {
        setId(playlistModel.getId());
        parentId = playlistModel.parentId;
        name = playlistModel.getName();
        description = playlistModel.getDescription();
        type = playlistModel.type;
    }

    public final String getName() {
        return name == null ? "" : name;
    }

    public final String getDescription() {
        return description == null ? "" : description;
    }

    public HDPlaylistModel(Parcel in) {
        setId(in.readLong());
        parentId = in.readLong();
        name = in.readString();
        description = in.readString();
        type = in.readLong();
        artwork = in.readString();
        count = in.readLong();
        extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getId());
        dest.writeLong(parentId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(type);
        dest.writeString(artwork);
        dest.writeLong(count);
        dest.writeString(extra);
    }
}
