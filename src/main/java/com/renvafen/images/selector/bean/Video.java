/*
 * Parcelable record of one picked video: its path, name, duration, thumbnail path, width and
 * selection flag. writeToParcel and the Parcel constructor handle the six fields in the same
 * order, and CREATOR links them so a Video can be passed between Android components. Two videos
 * are equal when their paths match, ignoring case.
 */
package com.renvafen.images.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Mirrors Image but carries duration, a thumbnail path and a width in place of modification time
 * and size.
 */
public class Video implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;

    public String path;
    public String name;
    public long duration;
    public String thumbnailPath;
    public int width;

    /**
     * Not set by the constructor, so a new Video starts unselected.
     */
    public boolean selected;

    public Video(String path, String name, long duration, String thumbnailPath, int width) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.thumbnailPath = thumbnailPath;
        this.width = width;
    }

    /**
     * Android finds this field by name when rebuilding a Video from a Parcel, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Creator<Video> CREATOR
            = new Creator<Video>() {

        @Override
        public Video createFromParcel(Parcel parcel) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 9060, new Class[]{Parcel.class}, Video.class);
            return proxyResult.isSupported ? (Video) proxyResult.result : new Video(parcel);
        }

        @Override
        public Video[] newArray(int i) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 9061, new Class[]{Integer.TYPE}, Video[].class);
            return proxyResult.isSupported ? (Video[]) proxyResult.result : new Video[i];
        }
    };

    /**
     * The order must match writeToParcel exactly: string, string, long, string, int, byte.
     * Swapping the duration and width reads would misread the bytes that follow.
     */
    public Video(Parcel parcel) {
        path = parcel.readString();
        name = parcel.readString();
        duration = parcel.readLong();
        thumbnailPath = parcel.readString();
        width = parcel.readInt();
        selected = (parcel.readByte() != 0);
    }

    @Override
    public boolean equals(Object o) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 9058, new Class[]{Object.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // A non-Video argument throws ClassCastException, which is caught and logged before
        // falling back to Object's identity comparison.
        try {
            Video other = (Video) o;
            // Case is ignored, so "/sd/V.mp4" and "/sd/v.MP4" count as the same video.
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return super.equals(o);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel, new Integer(flags)}, this, changeQuickRedirect, false, 9059, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(duration);
        parcel.writeString(thumbnailPath);
        parcel.writeInt(width);
        // The flag is written as 1 or 0 and read back as true for any nonzero byte.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
