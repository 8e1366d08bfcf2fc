/*
 * Holds a single NoOpTracker, created when this class is first initialized.
 */
package com.mivorio.dev86290.app230516;

final class NoOpTrackerHolder {
	public final static NoOpTracker INSTANCE = new NoOpTracker();
}
