/*
 * Repeat setting of a Playlist; playlists from the playlist manager start at OFF.
 */
package com.mivorio.dev86290.app230516;

/**
 * What happens when a track ends: stop after the last track, repeat the current track, or wrap
 * round to the first track.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
