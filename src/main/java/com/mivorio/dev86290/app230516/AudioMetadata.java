/*
 * Immutable holder copied from an AudioMetadataBuilder; only artist, album and year have getters,
 * the other tags are read as package fields.
 */
package com.mivorio.dev86290.app230516;

/**
 * Tags of an audio file, as MediaMetadataRetriever gives them: a tag the file lacks is null.
 * Built by AudioMetadataBuilder.
 */
public final class AudioMetadata {
	/**
	 * Built with no tags set, so every field is null.
	 */
	private static final AudioMetadata EMPTY = new AudioMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	AudioMetadata(AudioMetadataBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
	}

	/**
	 * The shared metadata with no tags, for files that could not be read.
	 */
	static AudioMetadata empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
