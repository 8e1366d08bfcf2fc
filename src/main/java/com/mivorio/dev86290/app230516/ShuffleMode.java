/*
 * Two ways a playlist can pick its next item: in list order or shuffled.
 */
package com.mivorio.dev86290.app230516;

/**
 * Order in which a playlist advances.
 */
enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
