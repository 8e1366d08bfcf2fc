/*
 * Extends the feed list adapter so that binding a row also starts loading its photo URL into the
 * row's ImageView. All adapters use one static ImageLoader, which setImageLoader must install
 * before any row with a photo URL is bound. The request handle is kept in the view's tag, so a
 * recycled view can tell whether it already shows the wanted URL.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Feed adapter that also shows each entry's photo, fetched through a Volley ImageLoader shared by
 * all instances.
 */
public class PhotoFeedAdapter extends RSSFeedAdapter {
	/**
	 * Static, so a single setImageLoader call serves every adapter instance.
	 */
	private static ImageLoader imageLoader = null;

	public PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout);
	}

	/**
	 * Sets the loader used by every PhotoFeedAdapter when binding photos.
	 */
	public static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	/**
	 * The photo view's tag holds the ImageContainer of its request. A request is cancelled only
	 * when its view is bound to another photo, not when the view is detached, so a photo still
	 * reaches the BitmapLruCache when the grid rebuilds its views while it loads.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Text-only entry layouts have no photo view.
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		if (photo == null) {
			return;
		}
		String url = getString(cursor, COLUMN_PHOTO_URL);
		ImageLoader.ImageContainer previous = (ImageLoader.ImageContainer) photo.getTag();
		if (previous != null) {
			// Rebinding a row to the same URL keeps the existing request and its image and does
			// not clear the view. If the new URL is null, the old request never matches, so it is
			// cancelled.
			if (previous.getRequestUrl().equals(url)) {
				return;
			}
			previous.cancelRequest();
		}
		// Cleared first so the old photo never shows under a new entry. A null URL leaves the view
		// empty and its tag null.
		photo.setImageDrawable(null);
		photo.setTag(url == null ? null : imageLoader.get(url, ImageLoader.getImageListener(photo, 0, 0)));
	}
}
