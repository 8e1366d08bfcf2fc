package com.mivorio.dev86290.app230516;

import android.content.Context;

/**
 * Download and playback status of one cached item. The name travels in STATUS_CHANGE broadcasts.
 */
public enum ItemStatus {
	NONE(R.string.item_status_none),
	READY(R.string.item_status_ready),
	QUEUED(R.string.item_status_queued),
	DOWNLOADING(R.string.item_status_downloading),
	DOWNLOADED(R.string.item_status_downloaded),
	CANCELLED(R.string.item_status_cancelled),
	ERROR(R.string.item_status_error),
	PLAYING(R.string.item_status_playing),
	STREAMING(R.string.item_status_streaming),
	PAUSED(R.string.item_status_paused),
	STOPPED(R.string.item_status_stopped);

	private final int labelId;

	ItemStatus(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * Short label for status text; NONE has an empty one.
	 */
	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
