/*
 * Passed to Playlist.advance to tell a manual skip from a finished track.
 */
package com.mivorio.dev86290.app230516;

/**
 * Why a playlist moves on: MANUAL for a user's "next", which ignores ONE_TRACK repeat, and
 * COMPLETION when a track has finished playing.
 */
enum PlaylistAdvance {
    MANUAL,
    COMPLETION
}
