/*
 * Describes one audio file with its media metadata, preformatted display strings and list UI
 * flags, and passes it between Android components as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, storing each boolean as one byte and
 * the Uri as a nested Parcelable. compareTo orders items by id written as text.
 */
package com.gallanex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ModelAudio implements Parcelable, Comparable<ModelAudio> {

    /**
     * Rebuilds instances through the protected Parcel constructor; ModelSave declares its own
     * CREATOR so that its extra fields are read back too.
     */
    public static final Creator<ModelAudio> CREATOR = new Creator<ModelAudio>() {

        @Override
        public ModelAudio createFromParcel(Parcel source) {
            return new ModelAudio(source);
        }

        @Override
        public ModelAudio[] newArray(int size) {
            return new ModelAudio[size];
        }
    };
    public long duration;
    public String title;
    public String artist;
    public String album;
    public String path;
    public String displayName;
    public boolean isFavorite;
    public boolean isSelected;
    public boolean isPlaying;
    public long dateAdded;
    public long size;
    public Uri uri;
    /**
     * Zero means no id, and compareTo treats it as missing.
     */
    public long id = 0;
    public String durationText;
    public String sizeText;
    public String dateText;
    public String dayLabel;
    public boolean showHeader;
    public long savedTime;

    /**
     * Reads must stay one for one with writeToParcel, because moving or adding a field on only one
     * side shifts every later read.
     */
    protected ModelAudio(Parcel in) {
        this.duration = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.path = in.readString();
        this.displayName = in.readString();
        this.isFavorite = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isPlaying = in.readByte() != 0;
        this.dateAdded = in.readLong();
        this.size = in.readLong();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.id = in.readLong();
        this.durationText = in.readString();
        this.sizeText = in.readString();
        this.dateText = in.readString();
        this.dayLabel = in.readString();
        this.showHeader = in.readByte() != 0;
        this.savedTime = in.readLong();
    }

    public ModelAudio() {
    }

    @Override
    public int compareTo(ModelAudio other) {
        String thisId = "";
        String otherId = "";
        // Ids are compared only when both are set; if either is 0, both strings stay empty and the
        // result is 0, so that item ties with everything. The comparison is on decimal text in
        // reverse: with this.id 9 and other.id 10, "10".compareTo("9") is negative, so 9 sorts
        // before 10.
        if (this.id != 0 && other.id != 0) {
            otherId = String.valueOf(other.id);
            thisId = String.valueOf(this.id);
        }
        return otherId.compareTo(thisId);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; ModelSave appends its own fields after this.
        dest.writeLong(this.duration);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.path);
        dest.writeString(this.displayName);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.size);
        dest.writeParcelable(this.uri, flags);
        dest.writeLong(this.id);
        dest.writeString(this.durationText);
        dest.writeString(this.sizeText);
        dest.writeString(this.dateText);
        dest.writeString(this.dayLabel);
        dest.writeByte(this.showHeader ? (byte) 1 : (byte) 0);
        dest.writeLong(this.savedTime);
    }
}
