/*
 * Stand-in for the Google Analytics SDK for Android (v3, obfuscated names), which no package
 * registry serves. Only the members the app calls exist; every hit is logged and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Uncaught exception handler that sends a fatal exception hit through the tracker, then hands the
 * exception to the handler it replaced. The context is not needed by the stand-in.
 */
public final class s implements Thread.UncaughtExceptionHandler {
	private final bn tracker;
	private final v serviceManager;
	private final Thread.UncaughtExceptionHandler original;

	public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler original,
			Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		tracker.send("exception", "fatal=true, thread=" + thread.getName() + ", description=" + ex);
		serviceManager.c();
		if (original != null) {
			original.uncaughtException(thread, ex);
		}
	}
}
