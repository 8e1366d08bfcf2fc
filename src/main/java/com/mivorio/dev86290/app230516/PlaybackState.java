/*
 * The four states the audio player moves between.
 */
package com.mivorio.dev86290.app230516;

enum PlaybackState {
	Stopped,
    Preparing,
    Playing,
    Paused
   }
