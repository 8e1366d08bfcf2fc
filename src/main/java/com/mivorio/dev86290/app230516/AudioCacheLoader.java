/*
 * Runs on the IntentService worker thread, one request at a time, and answers only by broadcast,
 * never by a return value. onDestroy can run on the main thread while a read is in progress, so
 * the volatile flag is how the worker learns of it and reports CANCELLED instead of LOADED.
 */
package com.mivorio.dev86290.app230516;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map from the app private file FILENAME and broadcasts
 * AudioCacheLoader.broadcast.LOADED (with AUDIO_CACHE), CANCELLED (service destroyed during the
 * read) or ERROR, each with FILENAME. A file that does not exist yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
        // A missing or empty name is answered with ERROR carrying that same, possibly null, name.
        if (filename == null || filename.length() == 0) {
            broadcast("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.ERROR", filename);
            return;
        }
        AudioCacheMap cache;
        DataInputStream dataIn = null;
        try {
            // The inner try closes the stream after both success and failure; a failing close
            // lands in the IOException catch like a failing read.
            try {
                dataIn = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                cache = AudioCacheMap.read(dataIn);
            } finally {
                if (dataIn != null)
                    dataIn.close();
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so this catch must come first; with no
            // saved file yet, an empty map loads instead of ERROR.
            cache = new AudioCacheMap();
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.ERROR", filename);
            return;
        }
        // Checked only after the whole read, so a destroy during reading still lets the read
        // finish before CANCELLED is sent.
        if (cancelled) {
            broadcast("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.CANCELLED", filename);
            return;
        }
        Intent loaded = new Intent();
        loaded.setAction("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
        // The map travels as a Parcelable and is rebuilt by the receiver through
        // AudioCacheMap.CREATOR.
        loaded.putExtra("com.mivorio.dev86290.app230516.extra.AUDIO_CACHE", cache);
        sendBroadcast(loaded);
    }

    private void broadcast(String action, String filename) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
