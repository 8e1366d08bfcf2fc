/*
 * Each setter stores its value and returns the builder so calls chain, for example new
 * AudioMetadataBuilder().title(t).year(y).build(). build copies the fields into a new
 * AudioMetadata, so changing the builder afterwards leaves built objects as they are.
 */
package com.mivorio.dev86290.app230516;

/**
 * Collects tags one call at a time; tags never set stay null.
 */
public final class AudioMetadataBuilder {
	String title;
	String artist;
	String album;
	String year;
	String duration;
	String genre;

	public AudioMetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	public AudioMetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	public AudioMetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	public AudioMetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	/**
	 * Duration in milliseconds, as text.
	 */
	public AudioMetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	public AudioMetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	public AudioMetadata build() {
		return new AudioMetadata(this);
	}
}
