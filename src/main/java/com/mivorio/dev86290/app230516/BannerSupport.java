/*
 * Converts the screen width from pixels to dp and compares it with 320. For example, 720 px at
 * density 2.0 gives 360 dp, which is supported, while 600 px gives 300 dp, which is not.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * A banner is 320 dp wide, so it is shown only on screens at least that wide.
 */
final class BannerSupport {
	private static final float MIN_WIDTH_DP = 320.0f;

	private BannerSupport() {
	}

	static boolean isSupported(Activity activity) {
		final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.widthPixels / metrics.density >= MIN_WIDTH_DP;
	}
}
