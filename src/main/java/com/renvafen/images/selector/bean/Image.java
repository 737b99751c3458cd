/*
 * Parcelable record of one picked image: its path, name, modification time, size and selection
 * flag. writeToParcel and the Parcel constructor handle the fields in the same order, and CREATOR
 * links them so an Image can be passed between Android components. Two images are equal when their
 * paths match, ignoring case.
 */
package com.renvafen.images.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * item of image selector.
 */
public class Image implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;

    public String path;

    public String name;

    public long dateModified;

    /**
     * Not set by the three-argument constructor, so it stays 0 until assigned.
     */
    public int size;

    public boolean selected; // identifier whether it's selected in choose list

    /**
     * size and selected keep their defaults of 0 and false.
     */
    public Image(String path, String name, long dateModified) {
        this.path = path;
        this.name = name;
        this.dateModified = dateModified;
    }

    /**
     * Android looks this field up by name to rebuild Image objects from a Parcel, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<Image> CREATOR
            = new Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel parcel) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 9055, new Class[]{Parcel.class}, Image.class);
            return proxyResult.isSupported ? (Image) proxyResult.result : new Image(parcel);
        }

        @Override
        public Image[] newArray(int i) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 9056, new Class[]{Integer.TYPE}, Image[].class);
            return proxyResult.isSupported ? (Image[]) proxyResult.result : new Image[i];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods together. The flag comes back as a byte, where any nonzero value means
     * selected.
     */
    public Image(Parcel parcel) {
        path = parcel.readString();
        name = parcel.readString();
        dateModified = parcel.readLong();
        size = parcel.readInt();
        selected = (parcel.readByte() != 0);
    }

    @Override
    public boolean equals(Object o) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 9053, new Class[]{Object.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // Casting an object that is not an Image throws ClassCastException; it is caught and
        // logged, and the method falls back to Object's identity comparison.
        try {
            Image other = (Image) o;
            // Case is ignored, so "/sd/A.jpg" and "/sd/a.JPG" count as the same image.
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
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel, new Integer(flags)}, this, changeQuickRedirect, false, 9054, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(dateModified);
        parcel.writeInt(size);
        // A boolean has no direct Parcel writer here, so it is stored as the byte 1 or 0.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
