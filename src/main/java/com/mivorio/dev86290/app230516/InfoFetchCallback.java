package com.mivorio.dev86290.app230516;

/**
 * Receives a live stream's current title, copies it with the item's title and description into
 * the podcast's track-info fields and shows dialog 2. A stream has no artist, album or year tags,
 * so those are set to empty strings; a null title leaves the stream section empty too.
 */
final class InfoFetchCallback {
    final Podcast3405 podcast;
    final AudioItem item;

    InfoFetchCallback(Podcast3405 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    final void onStreamTitle(String streamTitle) {
        podcast.removeDialog(Podcast3405.GET_TRACK_INFO_DIALOG);
        Podcast3405.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = (streamTitle == null) ? "" : streamTitle;
        podcast.trackInfoDescription = item.getDescription();
        Podcast3405.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        Podcast3405.stopTrackInfoUpdates(podcast);
        podcast.showDialog(Podcast3405.TRACK_INFO_DIALOG);
        AnalyticsTracker.trackMivorioEvent("Podcast",
                "Show Track Info", "Shoutcast");
    }
}
