/*
 * Holds the equalizer settings: on/off flag, five band labels, chosen preset and its index, and
 * bass boost and virtualizer levels. It implements Parcelable so the object can be written to a
 * Parcel and rebuilt from one.
 */
package com.milelia.musicplayer.streamplayer.newplayer.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dataset class for passing equalizer and audio effect config data across
 */
public class EqualizerModel implements Parcelable {

    // whether equalizer is on or off
    public boolean enabled;
    public String[] bandLabels;
    // the current preset index
    public int presetIndex;
    public Preset preset;
    public float bassBoost;
    public float virtualizer;

    public EqualizerModel() {
        this.enabled = false;
        bandLabels = new String[5];
        bandLabels[0] = "60 Hz";
        bandLabels[1] = "150 Hz";
        bandLabels[2] = "400 Hz";
        bandLabels[3] = "1 KHz";
        bandLabels[4] = "2.4 KHz";
        // A value of 0.5 on every band is the middle of the 0–1 scale, which is a flat response.
        preset = new Preset("Custom", 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        presetIndex = 0;
        bassBoost = 0.2f;
        virtualizer = 0.3f;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; reordering either side
     * alone misreads every later field.
     */
    public EqualizerModel(Parcel in) {
        // The boolean travels as a byte, and any nonzero byte reads back as true.
        enabled = in.readByte() != 0;
        bandLabels = in.createStringArray();
        presetIndex = in.readInt();
        preset = in.readParcelable(Preset.class.getClassLoader());
        bassBoost = in.readFloat();
        virtualizer = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeStringArray(bandLabels);
        dest.writeInt(presetIndex);
        dest.writeParcelable(preset, 0);
        dest.writeFloat(bassBoost);
        dest.writeFloat(virtualizer);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<EqualizerModel> CREATOR = new Creator<EqualizerModel>() {
        @Override
        public final EqualizerModel createFromParcel(Parcel in) {
            return new EqualizerModel(in);
        }

        @Override
        public final EqualizerModel[] newArray(int size) {
            return new EqualizerModel[size];
        }
    };

}
