/*
 * Mirrors a reported opt-out state into both the stored analytics flag and the settings checkbox.
 */
package com.mivorio.dev86290.app230516;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class OptOutPrefCallback implements
		com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback {

	final SharedPreferences prefs;
	final CheckBoxPreference pref;

	OptOutPrefCallback(SharedPreferences prefs, CheckBoxPreference pref) {
		this.prefs = prefs;
		this.pref = pref;
	}

	@Override
	public final void reportAppOptOut(boolean disabled) {
		final boolean enableTracking = !disabled;

		SharedPreferences.Editor spe = prefs.edit();
		spe.putBoolean(AnalyticsTracker.ANALYTICS_ENABLED_KEY, enableTracking);
		spe.commit();

		// For example, disabled true stores false and unchecks the box; the value is committed
		// before the checkbox changes.
		pref.setChecked(enableTracking);
	}

}
