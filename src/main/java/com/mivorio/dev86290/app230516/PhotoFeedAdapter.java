package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed adapter that also shows each entry's photo, fetched through a Volley ImageLoader shared by
 * all instances.
 */
public class PhotoFeedAdapter extends RSSFeedAdapter {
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

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Text-only entry layouts have no photo view.
		NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.photo);
		if (photo != null) {
			photo.setImageUrl(getString(cursor, COLUMN_PHOTO_URL), imageLoader);
		}
	}
}
