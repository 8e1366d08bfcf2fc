/*
 * Runs in the background over the podcast's playlist and brings the audio cache entries in line
 * with what is on storage and what the audio service is doing, then asks the list to redraw if any
 * entry was written. The podcast's playlist, audioCacheService and audioService are read and
 * written from the worker thread. The work method returns a boxed flag that onPostExecute reads on
 * the UI thread. A cancelled task never reaches onPostExecute, so a cancel also skips the redraw.
 */
package com.mivorio.dev86290.app230516;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    final Podcast3405 podcast;

    public CacheRefreshTask(Podcast3405 podcast) {
        this.podcast = podcast;
    }


    @Override
    protected final Object doInBackground(Object[] parameters) {
        // Set whenever any cache write happens; it becomes the task result and decides whether the
        // adapter is told to redraw.
        boolean changed = false;
        if(podcast.playlist != null && podcast.audioCacheService != null) {
            final String state = Environment.getExternalStorageState();
            // A read-only mount counts as ready, because this check only needs downloaded files to
            // be present, not writable.
            final boolean mediaReady = Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            final boolean isConnected = NetworkUtils.isConnected(podcast);
            // With an audio service the loop also syncs play state; without one it only checks
            // completed downloads.
            if(podcast.audioService != null) {
                boolean isSamePlaylist =
                        podcast.playlist.isSamePlaylist(podcast.audioService.getCurrentPlaylist());
                // When the service is on another playlist, a placeholder item stands in, and the
                // later sync step also requires isSamePlaylist before writing any play state.
                final AudioItem currentItem = isSamePlaylist ?
                        podcast.audioService.getCurrentItem() : AudioItem.empty();

                final int itemCount = podcast.playlist.size();
                for(int i = 0; i < itemCount; i++) {
                    // Checked once per item, so a cancel stops the loop between items rather than
                    // mid-item.
                    if(isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if(item != null) {
                        final String url = item.getUrl();
                        final boolean isSameItem = item.isSameAs(currentItem);
                        if(podcast.audioCacheService.hasKey(url)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            // A completed download whose file is missing, or whose storage is not
                            // mounted, gets a false flag written through putBoolean.
                            if(cacheItem.isComplete()) {
                                boolean isActive = (mediaReady &&
                                        podcast.isDownloaded(url));
                                if(!isActive) {
                                    podcast.audioCacheService.putBoolean(url, false);
                                    changed = true;
                                }
                            }
                            final ItemStatus status = cacheItem.getStatus();
                            // A queued item starts downloading only when online, downloadable and
                            // its source is not valid; offline queued items are left queued for a
                            // later pass.
                            if(isConnected && status == ItemStatus.QUEUED) {
                                if(item.isDownloadable() && !item.getSource().isValid()) {
                                    podcast.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if((status == ItemStatus.PLAYING ||
                                    status == ItemStatus.STREAMING) &&
                                    (!isSamePlaylist || !isSameItem)) {
                                podcast.audioCacheService.putItem(url, ItemStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item gets its live state written even when it has
                        // no cache key yet. If the service is neither playing nor paused, nothing
                        // is written.
                        if(isSamePlaylist && isSameItem) {
                            if(podcast.audioService.isPlaying()) {
                                if(podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.putItem(url, ItemStatus.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.audioCacheService.putItem(url, ItemStatus.PLAYING);
                                    changed = true;
                                }
                            } else if(podcast.audioService.isPaused()) {
                                podcast.audioCacheService.putItem(url, ItemStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the completed-download check is run.
                final int itemCount = podcast.playlist.size();
                for(int i = 0; i < itemCount; i++) {
                    if(isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if(item != null) {
                        final String url = item.getUrl();
                        if(podcast.audioCacheService.hasKey(url)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            if(cacheItem.isComplete()) {
                                boolean isActive = (mediaReady &&
                                        podcast.isDownloaded(url));
                                if(!isActive) {
                                    podcast.audioCacheService.putBoolean(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (podcast.playlist != null) {
            AudioCacheService service = podcast.audioCacheService;
        }
        // Boxed because AsyncTask passes results as Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
        // Do nothing
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // onPostExecute skips the redraw if nothing changed, and the list may not have an adapter
        // yet.
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
