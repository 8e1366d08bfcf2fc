/*
 * Holds the attribute id arrays used when reading SlidingPanel's styled attributes; the class
 * cannot be instantiated.
 */
package com.mivorio.dev86290.app230516;

/**
 * Attribute arrays for obtainStyledAttributes; an attribute's index in its array is the index to
 * read it at.
 */
final class StyleableAttrs {
	/**
	 * 0: animationDuration, the slide length in milliseconds.
	 */
	static final int[] SlidingPanel = { R.attr.animationDuration };

	private StyleableAttrs() {
	}
}
