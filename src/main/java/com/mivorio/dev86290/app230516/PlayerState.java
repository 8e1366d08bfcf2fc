/*
 * States PlaybackController tracks for its MediaPlayer, from IDLE through PREPARED and STARTED to
 * RELEASED, plus ERROR.
 */
package com.mivorio.dev86290.app230516;

public enum PlayerState {
  IDLE,
  ERROR,
  INITIALIZED,
  PREPARING,
  PREPARED,
  STARTED,
  STOPPED,
  PLAYBACK_COMPLETED,
  PAUSED,
  RELEASED;
}
