/*
 * Relays the player's error event by setting the controller to ERROR, and reports the error as
 * handled only when a client error listener exists and returns true.
 */
package com.mivorio.dev86290.app230516;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

  final PlaybackController owner;

  ErrorForwarder(PlaybackController owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onError(MediaPlayer mediaPlayer, int error, int extra) {
    owner.setState(PlayerState.ERROR);
    // With no client listener this returns false, and MediaPlayer treats false as unhandled and
    // goes on to call its completion listener.
    return (owner.errorListener != null) && owner.errorListener.onError(mediaPlayer, error, extra);
  }

}
