/*
 * Answers two questions for AudioItem: only STREAM counts as live, and every type but NONE counts
 * as valid.
 */
package com.mivorio.dev86290.app230516;

/**
 * Kind of an audio item's source: URI is a remote file that can be downloaded, STREAM a live
 * stream, FILE a file bundled in the playlist's assets folder, NONE no usable source.
 */
enum AudioItemType {
    URI,
    STREAM,
    FILE,
    NONE;

    boolean isLive() {
        return this == STREAM;
    }

    boolean isValid() {
        return this != NONE;
    }
}
