/*
 * Carries a named equalizer setting between components as a Parcelable, with the name and five
 * band floats written and read in a fixed order.
 */
package com.milelia.musicplayer.streamplayer.newplayer.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named equalizer setting: five band levels on a 0..1 scale, 0.5 being flat.
 */
public class Preset implements Parcelable {
    public String name;
    public float band1;
    public float band2;
    public float band3;
    public float band4;
    public float band5;

    public Preset(String name, float band1, float band2, float band3, float band4, float band5) {
        this.name = name;
        this.band1 = band1;
        this.band2 = band2;
        this.band3 = band3;
        this.band4 = band4;
        this.band5 = band5;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, name first and then band1 to
     * band5; changing one order without the other shifts every value.
     */
    protected Preset(Parcel in) {
        name = in.readString();
        band1 = in.readFloat();
        band2 = in.readFloat();
        band3 = in.readFloat();
        band4 = in.readFloat();
        band5 = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeFloat(band1);
        dest.writeFloat(band2);
        dest.writeFloat(band3);
        dest.writeFloat(band4);
        dest.writeFloat(band5);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild a single Preset from a parcel and to
     * allocate typed arrays of them.
     */
    public static final Creator<Preset> CREATOR = new Creator<Preset>() {
        @Override
        public Preset createFromParcel(Parcel in) {
            return new Preset(in);
        }

        @Override
        public Preset[] newArray(int size) {
            return new Preset[size];
        }
    };
}
