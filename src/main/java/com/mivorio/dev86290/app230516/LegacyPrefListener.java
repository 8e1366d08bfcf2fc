package com.mivorio.dev86290.app230516;

import android.preference.Preference;

/**
 * Same ordering as AnalyticsPrefListener, without the MivorioTracker opt-out. Returning true saves
 * the new value.
 */
final class LegacyPrefListener implements Preference.OnPreferenceChangeListener {

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {

		final boolean enabled = (Boolean) newValue;
		final boolean disabled = !enabled;
		final String EVENT_CAT = "Analytics";

		if (disabled) {
			// Record the event before opting out
			AnalyticsTracker.trackAllEvent(EVENT_CAT, "Disabled in Prefs", null);
			com.google.analytics.tracking.android.GAServiceManager.getInstance().dispatch();
		}

		NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;

		if (enabled) {
			AnalyticsTracker.trackAllEvent(EVENT_CAT, "Enabled in Prefs", null);
		}

		return true;
	}

}
