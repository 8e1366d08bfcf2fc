/*
 * Cursor adapter that inflates the layout passed to its constructor for each row and fills
 * whichever of the title and description views that layout contains. Its static getString is
 * shared with RSSActivityBase to read entry fields by column name.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * Adapter over a cursor of feed entries, one row per RSS item. Binds the title and, where the
 * entry layout has one, the description.
 */
public class RSSFeedAdapter extends ResourceCursorAdapter {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_PHOTO_URL = "photo_url";

	/** Column order of the cursors RSSActivityBase builds. */
	public static final String[] COLUMNS = {
		COLUMN_ID, COLUMN_TITLE, COLUMN_LINK, COLUMN_DESCRIPTION, COLUMN_DATE, COLUMN_PHOTO_URL
	};

	public RSSFeedAdapter(Context context, Cursor cursor, int layout) {
		// Flags 0 turns off auto-requery and content observers, which suits a MatrixCursor built
		// once per load.
		super(context, layout, cursor, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			title.setText(getString(cursor, COLUMN_TITLE));
		}
		TextView description = (TextView) view.findViewById(R.id.description);
		if (description != null) {
			String html = getString(cursor, COLUMN_DESCRIPTION);
			// Descriptions are parsed as HTML; a null one sets empty text so a recycled row never
			// keeps the previous entry's description.
			description.setText(html == null ? "" : Html.fromHtml(html));
		}
	}

	/**
	 * The named column of the cursor's current row, or null when empty.
	 */
	static String getString(Cursor cursor, String column) {
		// Throws IllegalArgumentException when the cursor has no such column.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
