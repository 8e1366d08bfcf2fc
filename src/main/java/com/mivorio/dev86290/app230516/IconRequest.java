/*
 * One queued icon load: the index to load and the callback to tell.
 */
package com.mivorio.dev86290.app230516;

final class IconRequest {
	IconRequest(IconLoader loader) {
		this.loader = loader;
	}

	public int iconId;
	public DrawableCallback callback;
	final IconLoader loader;
}
