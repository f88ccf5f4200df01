/*
 * Parcelable left-menu entry holding an id, a title, a count and a list of artwork strings. getId
 * and setId are redirected to itemId, so HDModel code that reads or writes the id sees itemId
 * rather than its own private field. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.milelia.musicplayer.streamplayer.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HDLeftMenuItemModel extends HDModel implements Parcelable {

    public static final Creator<HDLeftMenuItemModel> CREATOR = new Creator<HDLeftMenuItemModel>() {
        public final HDLeftMenuItemModel createFromParcel(Parcel in) {
            return new HDLeftMenuItemModel(in);
        }

        public final HDLeftMenuItemModel[] newArray(int size) {
            return new HDLeftMenuItemModel[size];
        }
    };
    /**
     * Initialised here so the Parcel constructor has a non-null list for readStringList to fill.
     * The four-argument constructor replaces it with the caller's list, not a copy.
     */
    public ArrayList<String> artworkList = new ArrayList<>();
    public long itemId;
    public String title;
    public long count;

    @Override
    public final long getId() {
        return itemId;
    }

    @Override
    public final void setId(long id) {
        itemId = id;
    }

    public HDLeftMenuItemModel(long id, String title, long count, ArrayList<String> artworkList) {
        itemId = id;
        this.title = title;
        this.count = count;
        this.artworkList = artworkList;
    }

    public HDLeftMenuItemModel(Parcel in) {
        itemId = in.readLong();
        title = in.readString();
        count = in.readLong();
        in.readStringList(this.artworkList);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeString(title);
        dest.writeLong(count);
        dest.writeStringList(this.artworkList);
    }
}
