/*
 * Runs on the IntentService worker thread, saving one map per request. The order is: write
 * FILENAME.tmp, flush and close it, check for cancellation, then rename it over FILENAME. Any
 * IOException on that path deletes the temporary file and broadcasts ERROR.
 */
package com.mivorio.dev86290.app230516;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app private file FILENAME, then broadcasts
 * AudioCacheSaver.broadcast.SAVED, CANCELLED (service destroyed before the file was replaced) or
 * ERROR, each with FILENAME. The map is written to a temporary file first, so a failed save leaves
 * the previous file intact.
 */
public class AudioCacheSaver extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app230516.extra.AUDIO_CACHE");
        // A missing name or map is answered with ERROR without touching any file.
        if (filename == null || filename.length() == 0 || cache == null) {
            broadcast("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }
        // Example: FILENAME cache.dat is written as cache.dat.tmp in the same app files folder, so
        // the rename stays within one directory.
        String tempName = filename + ".tmp";
        DataOutputStream dataOut = null;
        try {
            try {
                dataOut = new DataOutputStream(new BufferedOutputStream(openFileOutput(tempName, MODE_PRIVATE)));
                cache.write(dataOut);
                // Flushed inside the try, so a failure writing buffered bytes is caught before any
                // rename happens.
                dataOut.flush();
            } finally {
                if (dataOut != null)
                    dataOut.close();
            }
            File tempFile = getFileStreamPath(tempName);
            // Cancellation is checked once, after the write and before the rename, so a cancelled
            // save never replaces the existing file.
            if (cancelled) {
                tempFile.delete();
                broadcast("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.CANCELLED", filename);
                return;
            }
            // renameTo signals failure only by returning false; turning that into an IOException
            // sends it through the cleanup and ERROR below.
            if (!tempFile.renameTo(getFileStreamPath(filename)))
                throw new IOException("Unable to replace '" + filename + "'");
        } catch (IOException e) {
            e.printStackTrace();
            // Also runs when opening the temporary file failed; the delete then finds nothing to
            // remove.
            getFileStreamPath(tempName).delete();
            broadcast("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }
        broadcast("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.SAVED", filename);
    }

    private void broadcast(String action, String filename) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
