/*
 * Relays the player's prepared event by setting the controller to PREPARED, then handing the event
 * to the client's prepared listener if one is set.
 */
package com.mivorio.dev86290.app230516;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

  final PlaybackController owner;

  PreparedForwarder(PlaybackController owner) {
    this.owner = owner;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    owner.setState(PlayerState.PREPARED);
    if (owner.preparedListener != null) {
      owner.preparedListener.onPrepared(mediaPlayer);
    }
  }

}
