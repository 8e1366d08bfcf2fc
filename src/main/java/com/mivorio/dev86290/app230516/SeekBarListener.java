/*
 * Handles user drags of the episode seek bar when an audio service exists. The service seeks only
 * if it is playing this track, but the time text and the cached position for the current URL are
 * updated in every case. Changes with fromUser false are ignored, so setProgress from
 * ProgressUpdateRunnable does not cause a seek.
 */
package com.mivorio.dev86290.app230516;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final Podcast3405_Episode episode;

    SeekBarListener(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && episode.audioService != null) {
            boolean isSamePlaylist = episode.playlist != null && episode.playlist.
                    isSamePlaylist(episode.audioService.getCurrentPlaylist());
            boolean isSameTrack = isSamePlaylist &&
                    episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
            if(isSameTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(com.mivorio.dev86290.app230516
                    .FormatUtils.formatMillis(progress));
            if(episode.audioCache != null) {
                // The stored millisecond position is what TrackListAdapter later reads to show the
                // paused-at text.
                episode.audioCache.putInt(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
