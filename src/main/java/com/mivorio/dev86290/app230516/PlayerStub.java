package com.mivorio.dev86290.app230516;

/**
 * Holds a back-reference to its controller; getPlayerStub hands out one shared instance.
 */
public final class PlayerStub {

  final PlaybackController owner;

  /**
   * Constructor for stub object.
   *
   * @param owner main object instance.
   */
  public PlayerStub(PlaybackController owner) {
    this.owner = owner;
  }

}
