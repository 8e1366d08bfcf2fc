/*
 * Two play modes, STREAM and DOWNLOAD_AND_PLAY, visible only inside this package.
 */
package com.mivorio.dev86290.app230516;

enum PlayMode {
  STREAM,
  DOWNLOAD_AND_PLAY,
}
