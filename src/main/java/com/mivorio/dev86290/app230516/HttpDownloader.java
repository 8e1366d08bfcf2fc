package com.mivorio.dev86290.app230516;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Blocking HTTP download into a file, reporting progress to a DownloadProgressListener.
 */
final class HttpDownloader {
	private static final int BUFFER_SIZE = 8192;
	/** Least time between two PROGRESS reports; the final count is always reported. */
	private static final long PROGRESS_INTERVAL_MS = 250;

	private HttpDownloader() {
	}

	/**
	 * Downloads fromUri into file, sending accept as the Accept header. Throws IOException for an
	 * HTTP status outside 2xx, a Content-Type listed in unacceptable, or a failed transfer. Returns
	 * early when listener.cancelled is set. The partly written file is removed on failure or
	 * cancel.
	 */
	static void download(String fromUri, File file, String accept, Collection<String> unacceptable,
			DownloadProgressListener listener) throws IOException {
		URLConnection urlConnection = new URL(fromUri).openConnection();
		if (!(urlConnection instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP URL: " + fromUri);
		}
		HttpURLConnection connection = (HttpURLConnection) urlConnection;
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (accept != null && accept.length() > 0) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP error " + code + " " + connection.getResponseMessage() + ": " + fromUri);
			}
			String contentType = connection.getContentType();
			if (isUnacceptable(contentType, unacceptable)) {
				throw new IOException("Unacceptable content type '" + contentType + "': " + fromUri);
			}
			long total = connection.getContentLength();

			InputStream in = null;
			OutputStream out = null;
			boolean complete = false;
			long progress = 0;
			try {
				in = connection.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastReport = 0;
				int count;
				while (!listener.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					progress += count;
					long now = System.currentTimeMillis();
					if (now - lastReport >= PROGRESS_INTERVAL_MS) {
						lastReport = now;
						listener.onProgress(progress, total);
					}
				}
				out.close();
				out = null;
				complete = !listener.cancelled;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!complete) {
					file.delete();
				}
			}
			if (complete) {
				listener.onProgress(progress, total);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Compares the media type without parameters ("text/html; charset=utf-8" is text/html),
	 * ignoring case.
	 */
	private static boolean isUnacceptable(String contentType, Collection<String> unacceptable) {
		if (contentType == null || unacceptable == null) {
			return false;
		}
		int semicolon = contentType.indexOf(';');
		String mediaType = (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType)
				.trim().toLowerCase(Locale.US);
		for (String type : unacceptable) {
			if (type != null && mediaType.equals(type.trim().toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}
}
