/*
 * Holds a playlist track's title, URI, type and tags, with checks on what the type and URI allow:
 * an asset file, a cacheable web file or a live stream. Tracks are compared by type, URI and title
 * only, and they travel as parcels that are written and read field by field in one fixed order.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A track of a playlist.
 */
public class AudioItem implements Parcelable
{
    /**
     * The kinds of track, by the names that the track-type arrays use.
     */
    public enum Type
    {
        FILE, URL, STREAM, PLAYLIST;

        public boolean isLiveStream()
        {
            return this == STREAM;
        }

        /**
         * Matches case-insensitively, so "stream" gives STREAM; a null or unknown name gives URL.
         */
        static Type fromName(String name)
        {
            for (Type type : values())
            {
                if (type.name().equalsIgnoreCase(name))
                {
                    return type;
                }
            }
            return URL;
        }
    }

    /**
     * Every empty() call returns this one object, so each caller sees the same instance.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.URL);

    public String title;
    public String uri;
    public String description;
    public String album;
    public String artist;
    public String year;
    public Type type;

    public AudioItem(String title, String uri, String description, Type type)
    {
        this.title = title;
        this.uri = uri;
        this.description = description;
        this.type = type;
    }

    public static AudioItem empty()
    {
        return EMPTY;
    }

    /**
     * @return True if the track is a file in its playlist's folder in the assets.
     */
    public boolean isAsset()
    {
        return type == Type.FILE;
    }

    /**
     * @return True if the track is a remote file that the audio cache can keep.
     */
    public boolean isCacheable()
    {
        return type == Type.URL && isWebLink();
    }

    public boolean isWebLink()
    {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean matches(AudioItem other)
    {
        // Description, album, artist and year are ignored; two null URIs or two null titles count
        // as equal under TextUtils.equals.
        return other != null && type == other.type
            && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title);
    }

    public static boolean areSame(AudioItem a, AudioItem b)
    {
        // Two nulls count as the same; a null and a non-null item never do.
        return a == b || (a != null && a.matches(b));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The read order in CREATOR must stay the same as this write order, with the type last, by
        // its constant name.
        out.writeString(title);
        out.writeString(uri);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {
        @Override
        public AudioItem createFromParcel(Parcel in)
        {
            String title = in.readString();
            String uri = in.readString();
            String description = in.readString();
            AudioItem item = new AudioItem(title, uri, description, null);
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            // valueOf needs the exact constant name that writeToParcel wrote, unlike the lenient
            // fromName.
            item.type = Type.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };
}
