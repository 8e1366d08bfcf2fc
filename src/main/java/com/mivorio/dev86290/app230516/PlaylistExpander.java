/*
 * Fills a new Playlist from parallel resource arrays, one AudioItem per file, and hands it out
 * through build. state moves from PENDING to RUNNING on the first addTracks call and to DONE in
 * build. Because the field is volatile, a cancel from another thread is seen at every step of the
 * add loop and by build.
 */
package com.mivorio.dev86290.app230516;

/**
 * Builds a playlist from the parallel track arrays of a screen's resources. Each track type entry
 * is an AudioItemType name, optionally followed by "|date" and "|duration in seconds". cancel()
 * may be called from another thread; a cancelled expander builds nothing.
 */
final class PlaylistExpander {
    private volatile TaskState state = TaskState.PENDING;
    private final Playlist playlist = new Playlist();

    PlaylistExpander(String id, String name) {
        playlist.id = id;
        playlist.name = name;
    }

    PlaylistExpander setTitle(String title) {
        playlist.title = title;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        playlist.description = description;
        return this;
    }

    PlaylistExpander setImageUrl(String imageUrl) {
        playlist.imageUrl = imageUrl;
        return this;
    }

    PlaylistExpander setLastUpdated(String lastUpdated) {
        playlist.lastUpdated = lastUpdated;
        return this;
    }

    /**
     * All four arrays are read at the same index, so titles, descriptions and trackTypes must be
     * at least as long as files. An unknown type name throws IllegalArgumentException and a
     * non-numeric duration throws NumberFormatException; in both cases the items already added
     * stay.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        if (state == TaskState.PENDING) state = TaskState.RUNNING;
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            // The pipe is escaped because split takes a regex. An entry with two '|' separators
            // gives three fields: type, date and duration in seconds.
            String[] fields = trackTypes[i].split("\\|");
            AudioItemBuilder builder = new AudioItemBuilder();
            // Item ids are the playlist id plus the array index, such as "podcasts/news/0".
            builder.id = playlist.id + "/" + i;
            builder.url = files[i];
            builder.name = titles[i];
            builder.description = descriptions[i];
            builder.type = AudioItemType.valueOf(fields[0].trim());
            if (fields.length > 1) builder.date = fields[1].trim();
            if (fields.length > 2) builder.duration = Integer.parseInt(fields[2].trim());
            playlist.items.add(builder.build());
        }
        return this;
    }

    /**
     * Returns null once cancelled.
     */
    Playlist build() {
        // A cancel before build wins even when every track was added, and build then returns null.
        if (isCancelled()) return null;
        state = TaskState.DONE;
        return playlist;
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
