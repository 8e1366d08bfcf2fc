package com.mivorio.dev86290.app230516;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the title a live (Shoutcast/Icecast) stream is playing now, off the UI thread. The stream
 * is asked for its ICY metadata; the first metadata block after icy-metaint bytes of audio holds
 * StreamTitle. The callback hears the title, or null when there is none, only if the task was not
 * cancelled.
 */
public final class InfoFetchTask extends AsyncTask<String, Integer, String> implements CancelableRequest {
	private static final int TIMEOUT_MS = 15000;
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private InfoFetchCallback callback;

	public InfoFetchTask(InfoFetchCallback callback) {
		super();

		this.callback = callback;
	}

	/**
	 * Needs one URL. Returns null for a null URL, a stream without metadata, or a read error.
	 */
	private String fetchStreamTitle(String... params) {
		if (params[0] == null) {
			return null;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestProperty("Icy-MetaData", "1");

			// Bytes of audio between metadata blocks; a stream that sends no header has no titles.
			final int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
			if (metaInterval <= 0) {
				return null;
			}

			final InputStream in = new BufferedInputStream(connection.getInputStream());
			final byte[] audio = new byte[4096];
			int toSkip = metaInterval;
			while (toSkip > 0 && !isCancelled()) {
				final int read = in.read(audio, 0, Math.min(toSkip, audio.length));
				if (read < 0) {
					return null;
				}
				toSkip -= read;
			}

			// The length byte counts 16-byte units; for example 2 means a 32-byte block.
			final int lengthByte = in.read();
			if (lengthByte <= 0 || isCancelled()) {
				return null;
			}
			final byte[] block = new byte[lengthByte * 16];
			int filled = 0;
			while (filled < block.length) {
				final int read = in.read(block, filled, block.length - filled);
				if (read < 0) {
					return null;
				}
				filled += read;
			}

			final Matcher matcher = STREAM_TITLE.matcher(new String(block, "UTF-8"));
			return matcher.find() ? matcher.group(1).trim() : null;
		} catch (final IOException err) {
			err.printStackTrace();
		} catch (final RuntimeException err) {
			err.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	@Override
	protected final String doInBackground(String... params) {
		return fetchStreamTitle(params);
	}

	@Override
	protected final void onCancelled() {
		// Dropping the callback means a cancelled task never calls back.
		callback = null;
	}

	@Override
	protected final void onPostExecute(String streamTitle) {
		if (!isCancelled() && callback != null) {
			callback.onStreamTitle(streamTitle);
		}
	}
}
