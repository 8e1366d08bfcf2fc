/*
 * Sets a loaded drawable on an ImageView only if the view's tag is still the Integer index this
 * target was made with. A view reused for another row therefore does not get a stale image; for
 * example, tag 7 against tagId 5 is ignored.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {
	private final int tagId;
	private final SoftReference<ImageView> viewRef;

	public ImageViewTarget(ImageView itemView, int index) {
		viewRef = new SoftReference<ImageView>(itemView);
		tagId = index;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		// Put bitmap in the view only if it has not been recycled
		final ImageView itemView = viewRef.get();
		
		if (itemView != null) {
			final Object tag = itemView.getTag();
			String loadedUsage = "Loaded tag: " + tag;
			if (tag != null && tag instanceof Integer) {
				Integer val = (Integer) tag;
				if (val == tagId) {
					String settingUsage = "setting image: " + val;
					// Clearing the tag means a second delivery for the same index no longer
					// matches, so it is ignored.
					itemView.setTag(null);
					itemView.setImageDrawable(drawable);
				}
			}
		}
	}
}
