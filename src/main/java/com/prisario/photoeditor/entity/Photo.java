/*
 * Holds a device picture's path, capture time, title and optional content uri in public fields,
 * and packs them into a Parcel so it can travel in intents and bundles. Fields a constructor
 * doesn't take stay null or 0.
 */
package com.prisario.photoeditor.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture on the device: its path, capture time (ms), title and, from the media provider, its
 * content uri.
 */
public class Photo implements Parcelable {
    public String path;
    public long dateTaken;
    public String title;
    public Uri uri;

    public Photo(String path) {
        this.path = path;
    }

    public Photo(String path, long dateTaken, String title) {
        this.path = path;
        this.dateTaken = dateTaken;
        this.title = title;
    }

    public Photo(String path, long dateTaken, String title, Uri uri) {
        this(path, dateTaken, title);
        this.uri = uri;
    }

    /**
     * Reads in the same order writeToParcel writes: path, dateTaken, title, uri. Changing one side
     * alone mixes up the fields.
     */
    protected Photo(Parcel in) {
        path = in.readString();
        dateTaken = in.readLong();
        title = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(dateTaken);
        dest.writeString(title);
        // A null uri is written as well and reads back as null.
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
