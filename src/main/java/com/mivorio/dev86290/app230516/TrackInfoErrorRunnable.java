/*
 * Handles metadata that could not be read, with the same dialog flow as TrackInfoCallback. Only
 * the title and description come from the item, the other fields are blank, and the analytics
 * event carries an error label.
 */
package com.mivorio.dev86290.app230516;

final class TrackInfoErrorRunnable implements Runnable {

    final Podcast3405 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast3405 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(Podcast3405.GET_TRACK_INFO_DIALOG);
        Podcast3405.clearTrackInfoTask(podcast);
        Podcast3405.stopTrackInfoUpdates(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3405.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast3405.TRACK_INFO_DIALOG);
        AnalyticsTracker.trackMivorioEvent("Podcast",
                "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
