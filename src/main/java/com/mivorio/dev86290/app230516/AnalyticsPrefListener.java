/*
 * Handles a change to the analytics checkbox by recording an event and setting the MivorioTracker
 * opt-out flag to match.
 */
package com.mivorio.dev86290.app230516;

import android.preference.Preference;

final class AnalyticsPrefListener implements Preference.OnPreferenceChangeListener {

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// newValue must be a Boolean; any other type throws ClassCastException, and null throws on
		// unboxing.
		final boolean enabled = (Boolean) newValue;
		final boolean disabled = !enabled;
		final String EVENT_CAT = "Analytics";

		if (disabled) {
			// Record the event before opting out
			AnalyticsTracker.trackAllEvent(EVENT_CAT, "Disabled in Prefs", null);
			com.google.analytics.tracking.android.GAServiceManager.getInstance().dispatch();
		}

		MivorioTracker.getInstance().setOptOut(disabled);

		if (enabled) {
			AnalyticsTracker.trackAllEvent(EVENT_CAT, "Enabled in Prefs", null);
		}

		// Returning true lets the preference store the new value.
		return true;
	}

}
