/*
 * Mutable holder for AudioItem fields: copy an existing item, change fields such as url, then
 * build() passes the builder to AudioItem's constructor.
 */
package com.mivorio.dev86290.app230516;

public final class AudioItemBuilder
{
	String id="";
	String url="";
	String name="";
	AudioItemType type=AudioItemType.URI;
	String artist="";
	String album="";
	String artwork="";	
	int duration=0;
	String description="";
	String date="";

	public AudioItemBuilder() {}
	
	public AudioItemBuilder(AudioItem item) {
		id=item.id;
		url=item.url;
		name=item.name;
		type=item.type;
		artist=item.artist;
		album=item.album;
		artwork=item.artwork;
		duration=item.duration;
		description=item.description;
		date=item.date;
	}
	
	public AudioItem build() {
		return new AudioItem(this);	
	}
	
}
