/*
 * Collects a playlist's settings through chained setters and turns them, in build, into an empty
 * Playlist; nothing is read from storage. The context is used only for the title, which comes from
 * the app_name string resource.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;

/**
 * Builds the empty spec of a playlist: its storage key "folder/name", how it starts, its order,
 * repeat mode and the screen that shows its items.
 */
final class PlaylistBuilder {
    private Context context;
    private String storageKey = "";
    private PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    private ShuffleMode order = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String itemClass = "";

    PlaylistBuilder(Context context) {
        this.context = context;
    }

    PlaylistBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    PlaylistBuilder setStorageKey(String storageKey) {
        this.storageKey = storageKey;
        return this;
    }

    PlaylistBuilder setTrigger(PlaylistTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    PlaylistBuilder setOrder(ShuffleMode order) {
        this.order = order;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setItemClass(String itemClass) {
        this.itemClass = itemClass;
        return this;
    }

    /**
     * Returns null without a context or a storage key.
     */
    Playlist build() {
        // build also returns null after setContext(null), or after setStorageKey with null or an
        // empty string.
        if (context == null || storageKey == null || storageKey.length() == 0) return null;
        Playlist playlist = new Playlist();
        playlist.id = storageKey;
        // The name is whatever follows the first '/': "podcasts/news" gives "news". With no '/',
        // indexOf gives -1 and the whole key becomes the name.
        playlist.name = storageKey.substring(storageKey.indexOf('/') + 1);
        playlist.title = context.getString(R.string.app_name);
        playlist.trigger = trigger;
        playlist.shuffleMode = order;
        playlist.repeatMode = repeatMode;
        playlist.targetClass = itemClass;
        return playlist;
    }
}
