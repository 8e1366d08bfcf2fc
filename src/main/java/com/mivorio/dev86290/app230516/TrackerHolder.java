/*
 * Holds the single MivorioTracker returned by getInstance, created when this class is first
 * initialized.
 */
package com.mivorio.dev86290.app230516;

final class TrackerHolder {
	public final static MivorioTracker INSTANCE = new MivorioTracker();

}
