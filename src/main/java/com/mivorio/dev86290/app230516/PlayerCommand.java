/*
 * Lists the MediaPlayer calls as commands and answers, for each one, whether a given PlayerState
 * allows it. shouldRecord and isAllowedIn depend only on the constant and the state passed in, so
 * a caller can check a call before making it.
 */
package com.mivorio.dev86290.app230516;

/**
 * Calls PlaybackController makes on its MediaPlayer, each checked against the states in which
 * MediaPlayer accepts it (the valid-states table of android.media.MediaPlayer).
 */
public enum PlayerCommand {
  NONE,
  SET_DATA_SOURCE,
  PREPARE_ASYNC,
  START,
  PAUSE,
  STOP,
  SEEK_TO,
  RESET,
  RELEASE,
  IS_PLAYING,
  GET_CURRENT_POSITION,
  GET_DURATION,
  SET_VOLUME,
  SET_LOOPING;

  /**
   * Every real command is kept as the controller's last command; NONE is not.
   */
  public boolean shouldRecord() {
    return this != NONE;
  }

  /**
   * For example, PAUSE in PREPARED gives false because playback has not started, and START in
   * STOPPED gives false because the player needs preparing again. RELEASE passes in every state
   * and RESET in every state but RELEASED. The query, volume and looping commands pass only in the
   * seven listed states.
   */
  public boolean isAllowedIn(PlayerState state) {
    switch (this) {
      case SET_DATA_SOURCE:
        return state == PlayerState.IDLE;
      case PREPARE_ASYNC:
        return state == PlayerState.INITIALIZED || state == PlayerState.STOPPED;
      case START:
      case SEEK_TO:
        return state == PlayerState.PREPARED || state == PlayerState.STARTED
                || state == PlayerState.PAUSED || state == PlayerState.PLAYBACK_COMPLETED;
      case PAUSE:
        return state == PlayerState.STARTED || state == PlayerState.PAUSED
                || state == PlayerState.PLAYBACK_COMPLETED;
      case STOP:
      case GET_DURATION:
        return state == PlayerState.PREPARED || state == PlayerState.STARTED
                || state == PlayerState.PAUSED || state == PlayerState.STOPPED
                || state == PlayerState.PLAYBACK_COMPLETED;
      case IS_PLAYING:
      case GET_CURRENT_POSITION:
      case SET_VOLUME:
      case SET_LOOPING:
        return state == PlayerState.IDLE || state == PlayerState.INITIALIZED
                || state == PlayerState.PREPARED || state == PlayerState.STARTED
                || state == PlayerState.PAUSED || state == PlayerState.STOPPED
                || state == PlayerState.PLAYBACK_COMPLETED;
      case RESET:
        return state != PlayerState.RELEASED;
      case RELEASE:
        return true;
      // NONE reaches this point and is never allowed.
      default:
        return false;
    }
  }
}
