/*
 * Ties one download to its source URI, so every progress report reaches
 * FileDownloader.broadcastProgress tagged with that URI.
 */
package com.mivorio.dev86290.app230516;

/**
 * Link between HttpDownloader and the FileDownloader running it: progress goes out as PROGRESS
 * broadcasts, and cancelled (set from the main thread) stops the download.
 */
final class DownloadProgressListener {
	final FileDownloader downloader;
	final String fromUri;
	/**
	 * Volatile so that a cancel set on the main thread is seen by the thread doing the download.
	 */
	volatile boolean cancelled;

	DownloadProgressListener(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	/**
	 * total is -1 when the server gives no length.
	 */
	void onProgress(long progress, long total) {
		downloader.broadcastProgress(fromUri, progress, total);
	}
}
