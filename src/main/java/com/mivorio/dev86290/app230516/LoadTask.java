/*
 * Startable unit of loading work whose completion can be polled.
 */
package com.mivorio.dev86290.app230516;

public interface LoadTask {
	void start();
	boolean isDone();
}
