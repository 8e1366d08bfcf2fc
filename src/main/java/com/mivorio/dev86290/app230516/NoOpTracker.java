/*
 * Empty tracker type; the code uses the instance held by NoOpTrackerHolder.
 */
package com.mivorio.dev86290.app230516;

public final class NoOpTracker {

	NoOpTracker() {
	}

}
