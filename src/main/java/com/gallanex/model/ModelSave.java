/*
 * Extends the parcelled audio record with a file name and an edited flag. Both are appended after
 * every ModelAudio field: they are written after super.writeToParcel and read after super(in),
 * which keeps the two orders aligned. Its own CREATOR makes unparcelling return a ModelSave rather
 * than a ModelAudio.
 */
package com.gallanex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelSave extends ModelAudio {
    public String fileName;
    public boolean isEdited;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeByte(this.isEdited ? (byte) 1 : (byte) 0);
    }

    public ModelSave() {
    }

    protected ModelSave(Parcel in) {
        super(in);
        this.fileName = in.readString();
        this.isEdited = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ModelSave> CREATOR = new Parcelable.Creator<ModelSave>() {
        @Override
        public ModelSave createFromParcel(Parcel source) {
            return new ModelSave(source);
        }

        @Override
        public ModelSave[] newArray(int size) {
            return new ModelSave[size];
        }
    };
}
