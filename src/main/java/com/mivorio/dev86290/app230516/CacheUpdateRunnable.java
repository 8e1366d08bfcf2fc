/*
 * Refreshes the episode's status label, then its download menu. A playing service wins first, then
 * a paused one, and otherwise the cached status for the current URL. If neither the service nor
 * the cache can answer, the status is left unchanged but the menu is still updated.
 */
package com.mivorio.dev86290.app230516;

final class CacheUpdateRunnable implements Runnable {

    final EpisodeAudioCacheServiceReceiver receiver;

    CacheUpdateRunnable(EpisodeAudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if(receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusState(ItemStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusState(ItemStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.setStatusState(
                        receiver.episode.audioCache.getStatus(
                                receiver.episode.getCurrentUrl()));
            }
        } else {
            if (receiver.episode.audioCache != null) {
                receiver.episode.setStatusState(
                        receiver.episode.audioCache.getStatus(
                                receiver.episode.getCurrentUrl()));
            }
        }
        receiver.episode.updateDownloadMenu();
    }
}
