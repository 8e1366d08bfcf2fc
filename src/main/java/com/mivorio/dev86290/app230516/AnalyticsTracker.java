/*
 * Static front for analytics that sends each call to up to three backends, each guarded by its own
 * static flag: Google Analytics through EasyTracker, MivorioTracker and NoOpTracker. It also owns
 * the stored on/off preference under ANALYTICS_ENABLED_KEY. It wires the settings checkbox to
 * whichever backend reports opt-out changes. Ad events from AdFallbackListener arrive through the
 * trackAd methods and share one category.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class AnalyticsTracker {
	/**
	 * The stored value means tracking is on: true keeps tracking, false opts out.
	 */
	static final String ANALYTICS_ENABLED_KEY = "enable_analytics";

	/**
	 * With these initial values, only the Google Analytics branch of each method runs.
	 */
	private static boolean googleAnalyticsEnabled = true;
	private static boolean mivorioTrackerEnabled = false;
	private static boolean noOpTrackerEnabled = false;

	@SuppressWarnings("deprecation")
	static void stopActivityTracking(Activity activity) {
		if (googleAnalyticsEnabled) {
			com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(activity);
		}
		if (mivorioTrackerEnabled) {
			MivorioTracker.getInstance().trackDefault();
		}
		if (noOpTrackerEnabled) {
			NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
		}
	}

	@SuppressWarnings("deprecation")
	static void startActivityTracking(Activity activity, String name) {
		if (googleAnalyticsEnabled) {
			com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(activity);
		}
		if (mivorioTrackerEnabled) {
			MivorioTracker.getInstance().trackScreen(name);
		}
		if (noOpTrackerEnabled) {
			NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
		}
	}

	@SuppressWarnings("deprecation")
	static void initTracking(Context context) {
		if (googleAnalyticsEnabled) {
			com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(context);
		}
		if (mivorioTrackerEnabled) {
			MivorioTracker.getInstance().start(context);
		}
		if (noOpTrackerEnabled) {
			NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
		}
	}

	static void setAnalyticsEnabled(Context context, boolean enabled) {
		// A null context is ignored; commit writes the value synchronously before returning.
		if (context == null) {
			return;
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(ANALYTICS_ENABLED_KEY, enabled);
			editor.commit();
		}
	}

	/**
	 * Adds the analytics screen only when some backend flag is set.
	 */
	static void setupAnalyticsPrefs(SherlockPreferenceActivity activity) {
		// Analytics options
		if (!AnalyticsTracker.isTrackingEnabled()) {
			return;
		}

		activity.addPreferencesFromResource(R.xml.analytics_prefs);
		// This key must match ANALYTICS_ENABLED_KEY, or the checkbox and the stored flag drift apart.
		CheckBoxPreference analyticsPref = (CheckBoxPreference) activity.findPreference("enable_analytics");

		// Nothing is wired if the loaded resource has no preference under this key.
		if (analyticsPref != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			if (prefs == null) {
				return;
			}

			// The callback copies any opt-out state the backend reports into both the stored flag
			// and the checkbox, keeping them in step. With the initial flags neither branch below
			// runs, so no callback is registered and the checkbox gets no change listener.
			OptOutPrefCallback prefCallback = new OptOutPrefCallback(prefs, analyticsPref);

			// If both flags are set, the mivorio branch wins and LegacyPrefListener is never
			// attached.
			if (mivorioTrackerEnabled) {
				MivorioTracker.getInstance().setOptOutCallback(prefCallback);
				analyticsPref
						.setOnPreferenceChangeListener(new AnalyticsPrefListener());
			} 
			else if (noOpTrackerEnabled) {
				NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
				analyticsPref
						.setOnPreferenceChangeListener(new LegacyPrefListener());
			}
		}
	}

	static void trackScreen(String name) {
		if (googleAnalyticsEnabled) {
			com.google.analytics.tracking.android.EasyTracker.getInstance();
			com.google.analytics.tracking.android.EasyTracker.getTracker().sendView(name);
		}
	}

	static void trackEvent(String category, String action, String label) {
		if (googleAnalyticsEnabled) {
			com.google.analytics.tracking.android.EasyTracker.getInstance();
			com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent(category, action, label, null);
		}
	}

	/**
	 * True when any backend flag is set; with the initial values it returns true.
	 */
	static boolean isTrackingEnabled() {
		return googleAnalyticsEnabled || mivorioTrackerEnabled
				|| noOpTrackerEnabled;
	}

	static void trackAdClick() {
		trackAllEvent(AD_EVENT_CAT, ADMOB_EVENT_CLICK, null);
	}

	static void trackMivorioEvent(String category, String action, String label) {
		// A null label is replaced inside MivorioTracker.trackEvent, not here.
		if (mivorioTrackerEnabled) {
			MivorioTracker.getInstance().trackEvent(category, action, label,
					null);
		}
	}

	static boolean isAnalyticsPrefEnabled(Context context) {
		if (context == null) {
			return false;
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs != null) {
			// An absent key counts as enabled, so tracking is on until the user turns it off. A
			// null context or null preferences give false.
			return prefs.getBoolean(ANALYTICS_ENABLED_KEY, true);
		}

		return false;
	}

	static void trackAdReceived() {
		trackAllEvent(AD_EVENT_CAT, ADMOB_EVENT_RECEIVED, null);
	}

	/**
	 * Sends the event to every enabled backend. trackEvent and trackMivorioEvent each check their
	 * own flag, so a disabled backend is simply skipped.
	 */
	static void trackAllEvent(String category, String action, String label) {
		trackEvent(category, action, label);
		trackMivorioEvent(category, action, label);

		if (noOpTrackerEnabled) {
			NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
		}
	}

	/**
	 * These are compile-time constants, so the methods declared above them can use them.
	 */
	private static final String AD_EVENT_CAT = "AdMob";
	private static final String ADMOB_EVENT_CLICK = "Clicked";
	private static final String ADMOB_EVENT_RECEIVED = "Received";

	static void trackAdFailed() {
		trackAllEvent(AD_EVENT_CAT, ADMOB_EVENT_FAILED, null);
	}

	private static final String ADMOB_EVENT_FAILED = "Failed (Nothing Received)";
}
