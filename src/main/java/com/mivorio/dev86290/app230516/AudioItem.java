/*
 * Immutable once built; the package-visible fields are copied from the builder, and the Parcel
 * constructor reads them in the order writeToParcel writes them. Type and url together decide how
 * the service plays an item: remote URI and STREAM items go by URL, FILE items come from the
 * playlist's assets, and NONE or an empty url makes the item unavailable.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode or sound of a playlist. Built by AudioItemBuilder; the url doubles as the item's
 * key in the audio cache. Duration is in seconds, 0 when unknown.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String url;
    final String name;
    final AudioItemType type;
    final String artist;
    final String album;
    final String artwork;
    final int duration;
    final String description;
    final String date;

    AudioItem(AudioItemBuilder builder) {
        id = builder.id;
        url = builder.url;
        name = builder.name;
        type = builder.type;
        artist = builder.artist;
        album = builder.album;
        artwork = builder.artwork;
        duration = builder.duration;
        description = builder.description;
        date = builder.date;
    }

    /**
     * Must read in exactly the order writeToParcel writes; the type comes back through valueOf,
     * which throws for a name it does not know.
     */
    AudioItem(Parcel in) {
        id = in.readString();
        url = in.readString();
        name = in.readString();
        type = AudioItemType.valueOf(in.readString());
        artist = in.readString();
        album = in.readString();
        artwork = in.readString();
        duration = in.readInt();
        description = in.readString();
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(url);
        out.writeString(name);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artwork);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The shared item with no source, for comparisons where there is no current item.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe isSameAs: two nulls are the same, a null and an item are not.
     */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    /**
     * Same source and title; two items of one playlist are the same when they play the same url.
     */
    boolean isSameAs(AudioItem other) {
        // Compares url, name and type but not id, artist, album or date; the receiver's url and
        // name must be non-null, while other may be null.
        return other != null && url.equals(other.url) && name.equals(other.name) && type == other.type;
    }

    String getId() {
        return id;
    }

    String getUrl() {
        return url;
    }

    String getTitle() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getDate() {
        return date;
    }

    int getDuration() {
        return duration;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    AudioItemType getSource() {
        return type;
    }

    boolean isRemote() {
        return (type == AudioItemType.URI || type == AudioItemType.STREAM) && url.matches("(?i)(https?|rtsp):.*");
    }

    boolean isDownloadable() {
        // isRemote already admits URI and STREAM, so this keeps only remote URI items, never live
        // streams.
        return type == AudioItemType.URI && isRemote();
    }

    boolean isStreamOnly() {
        return type.isLive();
    }

    /**
     * A file bundled in the playlist's assets folder.
     */
    boolean isLocalFile() {
        return type == AudioItemType.FILE;
    }

    /**
     * A source on this device given as a file: or android.resource: uri.
     */
    boolean isLocalResource() {
        // Checks only the url prefix, whatever the type, and unlike isRemote it is case-sensitive.
        return url.startsWith("file:") || url.startsWith("android.resource:");
    }

    boolean isUnavailable() {
        return !type.isValid() || url.length() == 0;
    }
}
