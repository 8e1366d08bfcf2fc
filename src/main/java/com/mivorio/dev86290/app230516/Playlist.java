/*
 * Holds one playlist's items, its current position and its play modes, and moves that position
 * forward or back. A Playlist can be rebuilt from a Parcel, so writeToParcel and the Parcel
 * constructor must keep the same field order. It can also be rebuilt from a PlaylistStore that has
 * read a file, or filled field by field by the builders in this package. currentIndex changes only
 * through setCurrentIndex, advance and previous, and -1 means there is no current item.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of audio items with a current index, repeat and shuffle modes and the playback
 * state of its current item. Its id is the storage key "folder/name"; two playlists with the same
 * id are the same playlist, whatever their items.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

    /**
     * Shared by every playlist. prepare replaces it, and advance draws its shuffle picks from it.
     */
    private static Random random = new Random();

    /**
     * The constructors and the store and expander code add to this list directly. It is never
     * replaced, so references to it stay valid.
     */
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current item. Nothing forces the index into range, so readers go through getItem
     * or isValidIndex.
     */
    int currentIndex = -1;
    String id = "";
    String name = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    String lastUpdated = "";
    String targetClass = "";
    PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    PlaybackState playbackState = PlaybackState.Stopped;

    Playlist() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: seven strings, four enum names, the index,
     * then the items. Enum names are parsed with valueOf, so an unknown name throws
     * IllegalArgumentException.
     */
    Playlist(Parcel in) {
        id = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        lastUpdated = in.readString();
        targetClass = in.readString();
        trigger = PlaylistTrigger.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        shuffleMode = ShuffleMode.valueOf(in.readString());
        playbackState = PlaybackState.valueOf(in.readString());
        currentIndex = in.readInt();
        in.readTypedList(items, AudioItem.CREATOR);
    }

    /**
     * Takes over the playlist that store read from its file.
     */
    Playlist(PlaylistStore store, Context context) {
        // store.playlist must already be loaded, or this throws NullPointerException. trigger and
        // playbackState are not copied and keep their defaults, MANUAL and Stopped. The item
        // objects are shared with the loaded playlist, not duplicated.
        Playlist loaded = store.playlist;
        id = loaded.id;
        name = loaded.name;
        title = loaded.title;
        description = loaded.description;
        imageUrl = loaded.imageUrl;
        lastUpdated = loaded.lastUpdated;
        targetClass = loaded.targetClass;
        repeatMode = loaded.repeatMode;
        shuffleMode = loaded.shuffleMode;
        currentIndex = loaded.currentIndex;
        items.addAll(loaded.items);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(title);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(lastUpdated);
        out.writeString(targetClass);
        out.writeString(trigger.name());
        out.writeString(repeatMode.name());
        out.writeString(shuffleMode.name());
        out.writeString(playbackState.name());
        out.writeInt(currentIndex);
        out.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when the context's screen has a playlist saved in its resources (the
     * "<ScreenName>_track_files" array), which can then be loaded from file or expanded.
     */
    static boolean isSaved(Context context) {
        // Looks up an array resource named after the context's runtime class: an activity of class
        // Podcast3405 needs "Podcast3405_track_files". getIdentifier returns 0 when no such
        // resource exists.
        return context.getResources().getIdentifier(context.getClass().getSimpleName() + "_track_files", "array", context.getPackageName()) != 0;
    }

    /**
     * Starts a new shuffle sequence.
     */
    static void prepare() {
        // Later shuffle picks come from a fresh Random with its default seed.
        random = new Random();
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getLastUpdated() {
        return lastUpdated;
    }

    /**
     * The assets folder of bundled items: the part of the id before its '/'.
     */
    String getFolder() {
        // For example, id "podcasts/news" gives "podcasts", and an id without '/' gives the empty
        // string.
        int slash = id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    String getTargetClass() {
        return targetClass;
    }

    /**
     * The target class's simple name.
     */
    String getTargetName() {
        // For example, "a.b.Player" gives "Player". With no '.', lastIndexOf gives -1, so the
        // whole string is returned.
        return targetClass.substring(targetClass.lastIndexOf('.') + 1);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * The cache key of the item at index: its url, or null for an invalid index.
     */
    String getKey(int index) {
        return isValidIndex(index) ? items.get(index).getUrl() : null;
    }

    /**
     * Compares with AudioItem.isSameAs rather than equals and returns the first match or -1.
     */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).isSameAs(item)) return i;
        return -1;
    }

    /**
     * Matches on url, the same key getKey returns, and gives the first match or -1. Every item
     * must have a non-null url, or the comparison throws.
     */
    int indexOfKey(String url) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getUrl().equals(url)) return i;
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        // The -1 check stops an unset index from matching a caller's "not found" value of -1.
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * Same playlist id; false for null.
     */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * A playlist that can take over the other's current track: the same playlist.
     */
    boolean isCompatibleWith(Playlist other) {
        return isSamePlaylist(other);
    }

    /**
     * The same playlist holding the same items in the same order.
     */
    boolean isSameAs(Playlist other) {
        // Checking the sizes first keeps the loop from reading past the end of the other list.
        if (!isSamePlaylist(other) || other.size() != size()) return false;
        for (int i = 0; i < items.size(); i++)
            if (!items.get(i).isSameAs(other.items.get(i))) return false;
        return true;
    }

    /**
     * Moves to the next item: ONE_TRACK keeps the current item when a track completes, SHUFFLE
     * picks any item, ALL_TRACKS wraps after the last. Returns false, leaving the index alone, when
     * there is no next item.
     */
    boolean advance(PlaylistAdvance reason) {
        // An empty list never advances, even with ALL_TRACKS.
        if (items.isEmpty()) return false;
        // Repeat-one holds only a valid index. With currentIndex -1 it falls through and moves to
        // item 0, or to a random item when shuffling.
        if (reason == PlaylistAdvance.COMPLETION && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        int next;
        // Shuffle ignores repeatMode and may pick the current item again, so it never ends the
        // list. Sequential example with 3 items at index 2: OFF returns false, and ALL_TRACKS
        // moves to 0.
        if (shuffleMode == ShuffleMode.SHUFFLE)
            next = random.nextInt(items.size());
        else if (currentIndex + 1 < items.size())
            next = currentIndex + 1;
        else if (repeatMode == RepeatMode.ALL_TRACKS)
            next = 0;
        else
            return false;
        currentIndex = next;
        return true;
    }

    /**
     * Moves to the previous item, wrapping to the last with ALL_TRACKS. Returns false, leaving the
     * index alone, when there is none.
     */
    boolean previous() {
        // Steps back from any index in 1..size, so index 0 or -1 wraps only with ALL_TRACKS. The
        // bound lets an index one past the end step back to the last item. Example: 3 items, index
        // 0 and ALL_TRACKS give 2.
        if (currentIndex > 0 && currentIndex <= items.size()) {
            currentIndex--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
            currentIndex = items.size() - 1;
            return true;
        }
        return false;
    }
}
