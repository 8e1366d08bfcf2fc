package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * FileDownloaderReceiver
 * <p/>
 * This is a Receiver that updates the AudioCache service when FileDownloader broadcasts
 * are received.
 * <p/>
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    /**
     * Updates apply only to URIs the cache already has a key for. Broadcasts for items not started
     * through this cache are dropped. service.cache is not null-checked, so this receiver relies
     * on being unregistered in onDestroy before cache is cleared.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.TO_PATH");
                service.cache.putItem(fromUri, ItemStatus.DOWNLOADING);
                service.sendDownloadingBroadcast(fromUri, toPath);
            }
        }
        if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.TO_PATH");
                // update the cache entry for the downloaded item
                service.cache.putBoolean(fromUri, true);
                service.cache.putItem(fromUri, ItemStatus.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
                service.sendDownloadedBroadcast(fromUri, toPath, autoplay);
            }
        } else if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                // A cancelled download only changes the status; no AudioCache broadcast is sent
                // for it.
                service.cache.putItem(fromUri, ItemStatus.CANCELLED);
            }
        } else if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                service.cache.putItem(fromUri, ItemStatus.ERROR);
                String message = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE");
                // A non-empty message is sent in the FILE extra. Otherwise a plain ERROR with an
                // empty FILE is sent.
                if (message != null && message.length() > 0)
                    service.sendErrorForFile(message);
                else
                    service.sendErrorBroadcast();
            }
        }
    }
}
