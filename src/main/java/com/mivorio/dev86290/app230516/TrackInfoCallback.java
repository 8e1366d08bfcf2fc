/*
 * Receives loaded metadata for an item. It removes the loading dialog, clears the task, and fills
 * the podcast's track-info fields from the item and the metadata, using empty artist, album and
 * year when the metadata is null. It then redraws the info view, marks it showing, stops updates,
 * opens the dialog and logs an event.
 */
package com.mivorio.dev86290.app230516;

final class TrackInfoCallback implements MetadataListener {
    final Podcast3405 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast3405 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(AudioMetadata metadata) {
        podcast.removeDialog(Podcast3405.GET_TRACK_INFO_DIALOG);
        Podcast3405.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        if(metadata == null) {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        } else {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        }
        // The shoutcast field is always blanked for podcast items.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3405.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        Podcast3405.stopTrackInfoUpdates(podcast);
        podcast.showDialog(Podcast3405.TRACK_INFO_DIALOG);
        AnalyticsTracker.trackMivorioEvent("Podcast",
                "Show Track Info", "MediaMetadata");
    }
}
