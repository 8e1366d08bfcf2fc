/*
 * Reflects file-download broadcasts for the episode on screen in its activity's status text,
 * progress bar and download menu items. Progress, cancel and error broadcasts are handled; any
 * other action passes through without effect. A broadcast is used only when its FROM_URI extra
 * equals the episode's current URL, so downloads of other episodes leave this screen alone. The
 * progress bar reference is looked up lazily and stored on the activity's own field, so the
 * receiver and the activity share one cached view.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views this receiver updates; the activity registers the receiver in onStart
	 * and unregisters it in onStop, so callbacks only arrive while that activity is started.
	 */
	final Podcast3405_Episode episode;

	public EpisodeFileDownloaderReceiver(Podcast3405_Episode episode) {
		super();
		
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");

			// An absent or empty URI never matches, so broadcasts without FROM_URI are dropped.
			if ((fromUri != null) && (fromUri.length() > 0) &&
					(fromUri.equals(episode.getCurrentUrl()))) {
				long bytes = intent.getLongExtra("com.mivorio.dev86290.app230516.extra.PROGRESS_BYTES", 0);
				// A missing TOTAL_BYTES extra reads as 0, which the check below treats as an
				// unknown size.
				long total = intent.getLongExtra("com.mivorio.dev86290.app230516.extra.TOTAL_BYTES", 0);

				// With a known total, a formatted "done of total" text is shown and the bar is
				// set; with total 0 only the byte count received so far is shown and the bar is
				// left as it is.
				if (total > 0) {
					String progress = FormatUtils.formatProgress(bytes, total, episode.getString(R.string.progress_size_format_string));
					episode.setStatusMessage("Downloading " + progress);
					
					// Bytes and total go through the same conversion, so the bar's max and its
					// progress stay on one scale.
					int progressVal = FormatUtils.toProgressValue(bytes);
					int totalVal = FormatUtils.toProgressValue(total);
					
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(totalVal);
						episode.downloadProgress.setProgress(progressVal);
						// The bar hides itself once progress reaches the total, for example 500 of
						// 500 gives GONE, and stays visible while 499 of 500.
						episode.downloadProgress.setVisibility(progressVal < totalVal ? View.VISIBLE : View.GONE);
					}
				} else {
					String progress = FormatUtils.formatSize(bytes, "%.1f %s");
					episode.setStatusMessage("Downloading " + progress);
				}
				
				// Menu visibility depends on the cache status of the current URL, so it is
				// refreshed after every matching broadcast.
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) &&
					(fromUri.equals(episode.getCurrentUrl()))) {
				// Unlike progress, a cancel shows the CANCELLED label and always hides the bar.
				episode.setStatusState(ItemStatus.CANCELLED);
				
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) &&
					(fromUri.equals(episode.getCurrentUrl()))) {
				String error = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE");

				// A non-empty error message is shown as given; otherwise the generic ERROR status
				// label is used.
				if ((error != null) && (error.length() > 0)) {
					episode.setStatusMessage("Error: " + error);
				} else {
					episode.setStatusState(ItemStatus.ERROR);
				}
				
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
				episode.updateDownloadMenu();
			}
		}
	}
}
