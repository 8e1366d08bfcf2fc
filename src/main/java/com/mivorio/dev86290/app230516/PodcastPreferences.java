/*
 * Preference screen inflated from R.xml.podcast_prefs with the analytics preferences attached,
 * plus a static reader that turns the stored play-mode string back into a PlayMode.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings of the podcast screens: whether an episode streams or is downloaded first, and the
 * analytics opt-out.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String PLAY_MODE_KEY = "play_mode";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);
        AnalyticsTracker.setupAnalyticsPrefs(this);
    }

    /**
     * STREAM until the user picks otherwise.
     */
    static PlayMode getPlayMode(Context context) {
        // The stored value must be the name of a PlayMode constant; any other string makes valueOf
        // throw IllegalArgumentException.
        return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE_KEY, PlayMode.STREAM.name()));
    }
}
