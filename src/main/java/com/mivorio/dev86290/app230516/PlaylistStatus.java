/*
 * Named outcomes of loading, saving and expanding a playlist, each phase with its in-progress,
 * result, error and cancel values.
 */
package com.mivorio.dev86290.app230516;

/**
 * Last outcome of Podcast3405_PlaylistManager, persisted by name and broadcast with errors.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    SAVING,
    SAVED,
    ERROR_SAVING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING
}
