/*
 * Relays the player's completion event by setting the owning controller to PLAYBACK_COMPLETED,
 * then passing the event to the controller's client completion listener if one is set.
 */
package com.mivorio.dev86290.app230516;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

  final PlaybackController owner;

  CompletionForwarder(PlaybackController owner) {
    this.owner = owner;
  }

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    // The state changes first, so a client listener that queries the controller already sees
    // PLAYBACK_COMPLETED.
    owner.setState(PlayerState.PLAYBACK_COMPLETED);
    if (owner.completionListener != null) {
      owner.completionListener.onCompletion(mediaPlayer);
    }
  }

}
