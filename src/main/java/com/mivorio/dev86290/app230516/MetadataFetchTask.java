package com.mivorio.dev86290.app230516;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file, given by its URL, off the UI thread. The listener hears the
 * result only if the task was not cancelled.
 */
public final class MetadataFetchTask extends
		AsyncTask<String, Integer, AudioMetadata> implements CancelableRequest {
	private MetadataListener listener;

	public MetadataFetchTask(MetadataListener listener) {
		super();

		this.listener = listener;
	}

	/**
	 * Needs one URL. A null URL, or one that cannot be read, gives empty metadata.
	 */
	private static AudioMetadata fetchMetadata(String... params) {
		if (params[0] != null) {
			final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(params[0], new HashMap<String, String>());

				// Artist falls back to album artist when the artist tag is missing.
				final String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				return (new AudioMetadataBuilder())
						.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist((artist != null) ? artist
								: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
			} catch (final RuntimeException err) {
				err.printStackTrace();
			} finally {
				try {
					retriever.release();
				} catch (final IOException err) {
					err.printStackTrace();
				}
			}
		}

		return AudioMetadata.empty();
	}

	@Override
	protected final AudioMetadata doInBackground(String... params) {
		return MetadataFetchTask.fetchMetadata(params);
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener means a cancelled task never calls back.
		listener = null;
	}

	@Override
	protected final void onPostExecute(AudioMetadata result) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}
