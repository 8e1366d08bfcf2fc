/*
 * Updates the podcast activity passed to the constructor from audio service broadcasts. A state
 * change redraws the list, a position change moves the progress bar and the current-time text, and
 * an error message replaces the track title. Each branch reads or writes the activity's fields and
 * views directly, and an unknown action does nothing.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Every audio service broadcast is ignored unless the service is playing this playlist, so other
 * screens' playback does not update this list.
 */
public class PodcastAudioServiceReceiver extends BroadcastReceiver
{
    final Podcast3405 activity;

    public PodcastAudioServiceReceiver(Podcast3405 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist())
        {
            if ("com.mivorio.dev86290.app230516.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev86290.app230516.extra.STATE");
                intent.getIntExtra("com.mivorio.dev86290.app230516.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev86290.app230516.broadcast.POSITION_CHANGED".equals(action))
            {
                // Nothing moves until the activity has a progress bar, while the time view is
                // looked up on first use and cached on the activity for later broadcasts.
                if (activity.progressBar != null)
                {
                    // A missing extra gives position 0. The progress bar and the time text use the
                    // same value.
                    int position = intent.getIntExtra("com.mivorio.dev86290.app230516.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);
                    String time = FormatUtils.formatMillis(position);
                    if (activity.currentTimeView == null)
                        activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
                    if (activity.currentTimeView != null)
                        activity.currentTimeView.setText(time);
                }
            }
            else if ("com.mivorio.dev86290.app230516.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it was.
                if (message != null) activity.setTrackTitle(message);
            }
        }
    }
}
