/*
 * Turns a stream URL into a playable URL and an online flag, held in an immutable value. lookup
 * opens one HTTP connection and requires status 200. If the content type or path marks a .pls or
 * .m3u playlist, it reads lines until the first entry and resolves that entry against the
 * playlist's URL. Otherwise it returns the URL finally reached. Every outcome, a network failure
 * included, comes back as a StreamInfo rather than an exception, and the connection is always
 * disconnected.
 */
package com.mivorio.dev86290.app230516;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What a stream URL leads to: the URL to play (the first entry of a .pls or .m3u playlist, or
 * the URL reached after redirects) and whether its server answers.
 */
final class StreamInfo {
	/**
	 * Shared by empty() and the IOException path, so one instance stands for every unreachable
	 * stream, with a blank streamUrl and online false.
	 */
	private static final StreamInfo EMPTY = new StreamInfo("", false);

	final String streamUrl;
	final boolean online;

	StreamInfo(String streamUrl, boolean online) {
		this.streamUrl = streamUrl;
		this.online = online;
	}

	/**
	 * The shared result for a stream that could not be reached at all.
	 */
	static StreamInfo empty() {
		return EMPTY;
	}

	String getStreamUrl() {
		return streamUrl;
	}

	boolean isOnline() {
		return online;
	}

	/**
	 * Asks the server behind url. Any answer but 200 counts as offline; a network failure gives
	 * empty(). Only playlists are read, never the audio itself. Blocks, so never call it on the
	 * main thread.
	 */
	static StreamInfo lookup(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return new StreamInfo(url, false);
				// After the response code is read, getURL gives the address reached after any
				// redirects the connection followed, so relative playlist entries resolve against
				// where the playlist came from.
				URL target = connection.getURL();
				String type = connection.getContentType() != null ? connection.getContentType().toLowerCase() : "";
				String path = target.getPath().toLowerCase();
				// Type and path are both lowercased, so a path ending ".PLS" still counts as pls.
				// An m3u type or path is read line by line instead, and any other answer is taken
				// as the stream itself.
				boolean pls = type.startsWith("audio/x-scpls") || path.endsWith(".pls");
				if (pls || type.startsWith("audio/x-mpegurl") || path.endsWith(".m3u")) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							// Trimming first lets lines padded with spaces still pass the prefix
							// checks below.
							line = line.trim();
							// .pls entries are "File1=url"; .m3u entries are the lines that are not comments
							if (pls && line.toLowerCase().startsWith("file") && line.indexOf('=') > 0)
								return new StreamInfo(new URL(target, line.substring(line.indexOf('=') + 1).trim()).toString(), true);
							if (!pls && line.length() > 0 && !line.startsWith("#"))
								return new StreamInfo(new URL(target, line).toString(), true);
						}
					} finally {
						reader.close();
					}
					// A playlist with no usable entry is reported offline under the original url,
					// not the redirected one.
					return new StreamInfo(url, false);
				}
				return new StreamInfo(target.toString(), true);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// Malformed URLs land here as well, since MalformedURLException is an IOException,
			// including a bad entry met while reading the playlist.
			return EMPTY;
		}
	}
}
