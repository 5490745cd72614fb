/*
 * Plain data holder for one audio item, keyed by its Uri. Equality and hash use the location
 * alone, so two objects for the same location are interchangeable in sets and lists. It passes
 * between components as a Parcelable, writing and reading the same fields in the same order. The
 * display title falls back to the file name when tags supply none.
 */
package com.music.hero;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One audio item, as the library lists it and the play queue holds it. It is known by its
 * location; the other fields are filled by whoever reads the song's tags.
 */
public class Song implements Parcelable {
    public Uri location;
    public File file;
    public String title;
    public String artist;
    public String album;
    /** Length in ms. */
    public long length;
    public int type;
    public int playCount;
    public int primaryIndex;
    public int secondaryIndex;
    /** Flags; 8 marks an item played as video. */
    public int flags;
    public Bitmap artwork;

    public Song(Uri location) {
        this.location = location;
        // file is derived from the Uri's path and is null when the Uri has none; location itself
        // must not be null.
        this.file = location.getPath() == null ? null : new File(location.getPath());
    }

    /** The title, or the file name without its extension when no title is known. */
    public String getTitle() {
        if (title != null) return title;
        String name = location.getLastPathSegment();
        // With no last segment, the whole Uri text is shown.
        if (name == null) return location.toString();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves a name that starts with a dot whole: "Track 01.mp3" gives "Track 01",
        // while ".nomedia" stays ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getKey() {
        // The case-folded title, for comparing songs by name.
        return getTitle().toLowerCase();
    }

    public String getDuration() {
        return TimeFormat.format(length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // file and artwork are not written: the constructor rebuilds file from location, and
        // artwork comes back null.
        dest.writeParcelable(location, flags);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(length);
        dest.writeInt(type);
        dest.writeInt(playCount);
        dest.writeInt(primaryIndex);
        dest.writeInt(secondaryIndex);
        dest.writeInt(flags);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel wrote them; changing one side
            // alone shifts every later field.
            Song song = new Song((Uri) in.readParcelable(Uri.class.getClassLoader()));
            song.title = in.readString();
            song.artist = in.readString();
            song.album = in.readString();
            song.length = in.readLong();
            song.type = in.readInt();
            song.playCount = in.readInt();
            song.primaryIndex = in.readInt();
            song.secondaryIndex = in.readInt();
            song.flags = in.readInt();
            return song;
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && location.equals(((Song) o).location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
