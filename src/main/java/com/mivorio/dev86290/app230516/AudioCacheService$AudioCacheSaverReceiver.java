package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AudioCacheSaverReceiver
 * <p/>
 * BroadcastReceiver used to receive broadcasts from the AudioCacheSaver
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    /**
     * SAVED, CANCELLED and ERROR each end the save and then start any pending load, so a
     * switchCacheFile still completes after a failed save. Results for names other than savingFile
     * are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.sendSavedBroadcast(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    // loadCache clears pendingFile itself when it starts. This reset also drops
                    // the pending file when loadCache returns without starting, for example
                    // because a load is already in progress.
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.sendCancelledBroadcast(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.sendErrorBroadcast();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
