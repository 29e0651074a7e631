/*
 * Stand-in for the crash reporting SDK's entry point: it starts the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	public static void with(Context context, Crashlytics... kits) {
		for (Crashlytics kit : kits)
			kit.start();
	}
}
