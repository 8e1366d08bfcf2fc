/*
 * Broadcast receiver holding the podcast activity passed to its constructor, for the outcome
 * broadcast that SetRingtoneService sends once per request.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR results of SetRingtoneService requests; onReceive only reads
 * the action.
 */
public class PodcastSetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast3405 activity;

    public PodcastSetRingtoneReceiver(Podcast3405 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
    }
}
