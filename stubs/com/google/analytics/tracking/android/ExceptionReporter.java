/*
 * Stand-in for the Google Analytics SDK for Android (v3), which no package registry serves. Only
 * the members the app calls exist, under the SDK's public names; every hit is logged and nothing
 * is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Uncaught exception handler that sends a fatal exception hit through the tracker, then hands the
 * exception to the handler it replaced. The context is not needed by the stand-in.
 */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final GAServiceManager serviceManager;
	private final Thread.UncaughtExceptionHandler original;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The description is the throwable's toString; the SDK builds it with an exception parser
		// that uses the context.
		tracker.send("exception", "fatal=true, thread=" + thread.getName() + ", description=" + ex);
		serviceManager.dispatch();
		if (original != null) {
			original.uncaughtException(thread, ex);
		}
	}
}
