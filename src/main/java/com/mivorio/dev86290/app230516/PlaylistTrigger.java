/*
 * Records how a playlist was started. MANUAL is the only value and the default in Playlist and
 * PlaylistBuilder.
 */
package com.mivorio.dev86290.app230516;

/**
 * How a playlist was started.
 */
enum PlaylistTrigger {
    MANUAL
}
