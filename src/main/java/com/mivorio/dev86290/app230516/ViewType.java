package com.mivorio.dev86290.app230516;

/**
 * What tapping a feed entry shows.
 */
public enum ViewType {
	/** The entry's content in the feed's detail activity. */
	SHOW_RSS_CONTENT
}
