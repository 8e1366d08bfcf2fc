/*
 * Declares no methods, so PlaybackController's state-change hook has nothing to notify.
 */
package com.mivorio.dev86290.app230516;

public interface StateCallback {
}
