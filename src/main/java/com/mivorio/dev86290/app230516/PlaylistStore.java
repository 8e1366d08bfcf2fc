/*
 * Converts a Playlist to a JSON file and back. load reads an app-private file into a new Playlist,
 * which becomes the playlist field, together with the stored timestamp, only once it is fully
 * parsed. write serialises the playlist field to a stream and stamps it with the current time.
 * state follows a load: RUNNING while reading, DONE on success, ERROR on a bad file, or CANCELLED
 * when another thread stops it.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes a playlist file: one JSON object with the playlist's fields, its items and the
 * time it was written. The manager sets state to CANCELLED from another thread to stop a load.
 */
final class PlaylistStore {
    /**
     * volatile, so a CANCELLED set by another thread is seen by the read loop in load.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Milliseconds since the epoch, read from the file by a successful load.
     */
    long timestamp;
    /**
     * Set by the constructor for writing, or by load only after a full parse, so a failed or
     * cancelled load keeps the previous value.
     */
    Playlist playlist;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the app-private file; FileNotFoundException when it does not exist, IOException when
     * it can't be read or parsed.
     */
    void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Cancellation is checked between 8 KB reads, so a stop takes effect within one
            // buffer.
            while (!isCancelled() && (count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
            // A cancelled load returns without an exception and leaves playlist and timestamp
            // unchanged; only isCancelled tells it apart from success.
            if (isCancelled()) return;
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Playlist loaded = new Playlist();
            loaded.id = json.getString("id");
            loaded.name = json.getString("name");
            // Only id, name, repeatMode, shuffleMode, currentIndex, items and timestamp are
            // required. Missing text fields become empty strings through optString.
            loaded.title = json.optString("title");
            loaded.description = json.optString("description");
            loaded.imageUrl = json.optString("imageUrl");
            loaded.lastUpdated = json.optString("lastUpdated");
            loaded.targetClass = json.optString("targetClass");
            loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            loaded.currentIndex = json.getInt("currentIndex");
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.id = itemJson.getString("id");
                builder.url = itemJson.getString("url");
                builder.name = itemJson.getString("name");
                // Items follow the same rule: id, url, name and type are required, and a missing
                // duration reads as 0.
                builder.type = AudioItemType.valueOf(itemJson.getString("type"));
                builder.artist = itemJson.optString("artist");
                builder.album = itemJson.optString("album");
                builder.artwork = itemJson.optString("artwork");
                builder.duration = itemJson.optInt("duration");
                builder.description = itemJson.optString("description");
                builder.date = itemJson.optString("date");
                loaded.items.add(builder.build());
            }
            timestamp = json.getLong("timestamp");
            playlist = loaded;
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.ERROR;
            throw new IOException("Bad playlist file " + filename, e);
        } catch (IllegalArgumentException e) {
            state = TaskState.ERROR;
            throw new IOException("Bad playlist file " + filename, e);
        } finally {
            // The stream is closed on every path, including the cancelled return and the error
            // paths.
            in.close();
        }
    }

    /**
     * Writes the playlist, stamped with the current time.
     */
    void write(DataOutputStream out) throws IOException {
        // Requires a non-null playlist. The stored timestamp is the time of writing, not the
        // timestamp field.
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", System.currentTimeMillis());
            json.put("id", playlist.id);
            json.put("name", playlist.name);
            json.put("title", playlist.title);
            json.put("description", playlist.description);
            json.put("imageUrl", playlist.imageUrl);
            json.put("lastUpdated", playlist.lastUpdated);
            json.put("targetClass", playlist.targetClass);
            // trigger and playbackState are not written, so a playlist built from this file gets
            // their defaults.
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("currentIndex", playlist.currentIndex);
            JSONArray array = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("id", item.id);
                itemJson.put("url", item.url);
                itemJson.put("name", item.name);
                itemJson.put("type", item.type.name());
                itemJson.put("artist", item.artist);
                itemJson.put("album", item.album);
                itemJson.put("artwork", item.artwork);
                itemJson.put("duration", item.duration);
                itemJson.put("description", item.description);
                itemJson.put("date", item.date);
                array.put(itemJson);
            }
            json.put("items", array);
            // Writes the bare UTF-8 JSON text with no length prefix, and neither flushes nor
            // closes out, which stays with the caller.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Wrapped so that callers of write see only IOException.
            throw new IOException(e);
        }
    }
}
