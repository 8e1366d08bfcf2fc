/*
 * Runs a repeating tick that moves the seek bar and time text to the service's position for this
 * episode's track. While the service is playing, it reposts episode.progressRunnable every second.
 */
package com.mivorio.dev86290.app230516;

final class ProgressUpdateRunnable implements Runnable {
    
    final Podcast3405_Episode episode;
    
    ProgressUpdateRunnable(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if(episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isSamePlaylist = episode.playlist != null && episode.playlist.
                    isSamePlaylist(episode.audioService.getCurrentPlaylist());
            // Only the same playlist and track index move the bar, but the tick keeps rescheduling
            // while anything plays.
            boolean isSameTrack = isSamePlaylist &&
                    episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
            if(isSameTrack) {
                int position = episode.audioService.getPosition();
                // A zero or negative position shows as 0 and "0:00".
                if(position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(
                            com.mivorio.dev86290.app230516.FormatUtils.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // When paused, the tick is not reposted, so the loop stops; resuming must post it
            // again.
            if(episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }                
    }
}
