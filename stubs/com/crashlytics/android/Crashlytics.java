/*
 * Stand-in for the crash reporting kit, which the registries here do not serve. It sends nothing:
 * once started by Fabric.with it writes each uncaught exception to the log, then hands it on.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler next;

	/** Called by Fabric.with. */
	public void start() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A later start leaves the handler that an earlier one installed in place.
		if (!(current instanceof Crashlytics)) {
			next = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		Log.i("Crashlytics", "crash reporting started");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		Log.e("Crashlytics", "uncaught exception in " + thread.getName(), error);
		if (next != null)
			next.uncaughtException(thread, error);
	}
}
