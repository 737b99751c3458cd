package com.renvafen.albums.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Album summary with media counts and a selection flag, passed between components as a Parcelable.
 */
public class Album implements Parcelable {
    public String name;     //相册名称
    public String coverPath;    //封面地址
    public long dateModified;   //日期
    public int photoCount;    //图片数目
    public int videoCount;  //视频数目
    public boolean checked;  //是否选中

    public Album(String name, String coverPath, long dateModified, int photoCount, int videoCount) {
        this.name = name;
        this.coverPath = coverPath;
        this.dateModified = dateModified;
        this.photoCount = photoCount;
        this.videoCount = videoCount;
    }

    /**
     * Albums are equal when their names match ignoring case. Objects of other types fall back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Album other = (Album) obj;
            return name.equalsIgnoreCase(other.name);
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
        dest.writeString(this.name);
        dest.writeString(this.coverPath);
        dest.writeLong(this.dateModified);
        dest.writeInt(this.photoCount);
        dest.writeInt(this.videoCount);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding a field means changing
     * both.
     */
    public Album(Parcel in) {
        this.name = in.readString();
        this.coverPath = in.readString();
        this.dateModified = in.readLong();
        this.photoCount = in.readInt();
        this.videoCount = in.readInt();
        this.checked = in.readByte() != 0;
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
