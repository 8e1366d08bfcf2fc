/*
 * Declares no methods, so PlaybackController's field of this type has nothing to call.
 */
package com.mivorio.dev86290.app230516;

public interface CommandCallback {
}
