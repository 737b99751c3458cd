package com.renvafen.albums.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked image or video (path, name, date added, duration, media type) with a selection flag,
 * passed between components as a Parcelable.
 */
public class Album implements Parcelable {
    public String path;     //文件路径
    public String name;    //文件名
    public long dateAdded;   //日期
    public int duration;    //视频时长
    public int mediaType;  //1 图片, 2 视频
    public boolean selected;  //是否选中
    public boolean isOriginal;  //原图/原视频

    public Album(String path, String name, long dateAdded, int duration, int mediaType) {
        this.path = path;
        this.name = name;
        this.dateAdded = dateAdded;
        this.duration = duration;
        this.mediaType = mediaType;
    }

    /** The isOriginal flag under the names some callers read */
    public boolean getFlag() {
        return isOriginal;
    }

    public boolean getNeedCompress() {
        return isOriginal;
    }

    /**
     * Albums are equal when their paths match ignoring case. Objects of other types fall back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Album other = (Album) obj;
            return path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; checked is sent as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.dateAdded);
        dest.writeInt(this.duration);
        dest.writeInt(this.mediaType);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOriginal ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding a field means changing
     * both.
     */
    public Album(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.dateAdded = in.readLong();
        this.duration = in.readInt();
        this.mediaType = in.readInt();
        this.selected = in.readByte() != 0;
        this.isOriginal = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
