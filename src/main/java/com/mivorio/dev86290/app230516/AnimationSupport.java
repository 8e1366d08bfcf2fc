/*
 * Tells callers whether to animate banners by reading the system transition animation scale.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.provider.Settings;

/**
 * Banners are animated only while the user has not turned transition animations off (scale 0).
 */
final class AnimationSupport {
	private AnimationSupport() {
	}

	@SuppressWarnings("deprecation")
	static boolean isSupported(Activity activity) {
		// A device with no stored value counts as 1.0, so animations stay on.
		return Settings.System.getFloat(activity.getContentResolver(),
				Settings.System.TRANSITION_ANIMATION_SCALE, 1.0f) > 0.0f;
	}
}
