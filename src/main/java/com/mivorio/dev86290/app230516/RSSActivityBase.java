/*
 * onCreate sets the title and starts a load, the refresh menu item starts another, and onDestroy
 * cancels a running one. A load runs fetch and then parseFeed off the main thread; on success the
 * cursor becomes the entries that onEntryClick and onEntryLongClick read by position, and on
 * failure a toast is shown and the old entries stay. Subclasses supply the URL, title, list or
 * grid, entry layout and the load-start and load-finish hooks.
 */
package com.mivorio.dev86290.app230516;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activity showing an RSS feed. The feed at getFeedUrl() is fetched and parsed off the main
 * thread into a cursor of entries (columns RSSFeedAdapter.COLUMNS), which is handed to
 * createAdapter and setAdapter on the main thread. Subclasses set their own content view.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	/** Extras of the detail activity's intent, one per entry field it shows. */
	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_DESCRIPTION = "DESCRIPTION";
	public static final String EXTRA_DATE = "DATE";
	public static final String EXTRA_PHOTO_URL = "PHOTO_URL";

	/** Namespace of the media:content and media:thumbnail elements. */
	private static final String MEDIA_RSS_NAMESPACE = "http://search.yahoo.com/mrss/";
	/**
	 * Used for both the connect and the read timeout in fetch, 15 seconds each.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/** The entries last loaded; null until a load succeeds. */
	private Cursor entries = null;
	/**
	 * The latest load; loadFeed checks its status so loads never overlap, and onDestroy cancels
	 * it.
	 */
	private FeedLoadTask loadTask = null;

	/** What tapping an entry shows. */
	protected abstract ViewType getViewType();

	/** Builds the adapter for a freshly loaded cursor of entries. */
	protected abstract RSSFeedAdapter createAdapter(Cursor data);

	/** Adds the subclass's extras to the detail activity's intent. */
	protected abstract void putPhotoExtras(Intent intent);

	/** Shows the adapter built by createAdapter. */
	protected abstract void setAdapter(RSSFeedAdapter listAdapter);

	/** True when the entries are shown in a grid rather than in getListView(). */
	protected abstract boolean useGrid();

	/** True when the feed has a further page. */
	protected abstract boolean hasMore();

	protected abstract String getFeedUrl();

	/** Layout of one entry. */
	protected abstract int getEntryLayout();

	/** The list showing the entries, or null when useGrid() is true. */
	protected abstract ListView getListView();

	protected abstract String getFeedTitle();

	/** Called on the main thread before a load begins. */
	protected abstract void onLoadStarted();

	/** Called on the main thread once a load has ended, whether or not it succeeded. */
	protected abstract void onLoadFinished();

	/** Activity started by onEntryClick. */
	protected abstract Class getDetailActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getFeedTitle());
		loadFeed();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// After cancel onPostExecute never runs, so a destroyed activity gets no adapter,
			// toast or onLoadFinished call.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			loadFeed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts loading the feed unless a load is already running.
	 */
	final void loadFeed() {
		// A PENDING or RUNNING task blocks a new load; an AsyncTask can execute only once, so a
		// finished one is replaced by a new instance.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		loadTask = new FeedLoadTask();
		loadTask.execute(getFeedUrl());
	}

	/**
	 * Opens the detail activity with the fields of the entry at position.
	 */
	protected void onEntryClick(int position) {
		// Only SHOW_RSS_CONTENT opens the detail view; taps before the first successful load or at
		// a position outside the cursor are ignored.
		if (getViewType() != ViewType.SHOW_RSS_CONTENT || entries == null
				|| !entries.moveToPosition(position)) {
			return;
		}
		Intent intent = new Intent(this, getDetailActivity());
		intent.putExtra(EXTRA_TITLE, RSSFeedAdapter.getString(entries, RSSFeedAdapter.COLUMN_TITLE));
		intent.putExtra(EXTRA_DESCRIPTION, RSSFeedAdapter.getString(entries, RSSFeedAdapter.COLUMN_DESCRIPTION));
		intent.putExtra(EXTRA_DATE, RSSFeedAdapter.getString(entries, RSSFeedAdapter.COLUMN_DATE));
		intent.putExtra(EXTRA_PHOTO_URL, RSSFeedAdapter.getString(entries, RSSFeedAdapter.COLUMN_PHOTO_URL));
		// Subclass extras are added last, so a subclass can overwrite any of the four standard
		// keys.
		putPhotoExtras(intent);
		startActivity(intent);
	}

	/**
	 * Opens the link of the entry at position in a browser.
	 */
	protected void onEntryLongClick(int position) {
		if (entries == null || !entries.moveToPosition(position)) {
			return;
		}
		String link = RSSFeedAdapter.getString(entries, RSSFeedAdapter.COLUMN_LINK);
		// An item without a link element has a null link column and is ignored.
		if (link == null) {
			return;
		}
		// When no app can handle the link, a short toast is shown instead of the exception
		// reaching the caller.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.rss_no_browser, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the feed over HTTP and parses its items into a cursor.
	 */
	static MatrixCursor fetchFeed(String feedUrl) throws IOException, XmlPullParserException {
		// The whole body is buffered in memory first, so the connection is already closed by the
		// time the parser runs.
		return parseFeed(new ByteArrayInputStream(fetch(feedUrl)));
	}

	/**
	 * Reads the whole response body of url.
	 */
	static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Any status other than 200 throws IOException, which FeedLoadTask turns into a failed
			// load.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream; each chunk of up to 8192 bytes is appended as
				// it arrives.
				for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
					out.write(buffer, 0, count);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when the status check or the read throws.
			connection.disconnect();
		}
	}

	/**
	 * Parses the RSS items of the stream: title, link, description, pubDate and the photo URL,
	 * taken from the enclosure, else media:content, else media:thumbnail.
	 */
	static MatrixCursor parseFeed(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces processed, getNamespace tells media:content apart from a plain content
		// element.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// A null encoding lets the parser take it from the XML declaration or detect it.
		parser.setInput(in, null);

		MatrixCursor cursor = new MatrixCursor(RSSFeedAdapter.COLUMNS);
		String title = null, link = null, description = null, date = null;
		String enclosureUrl = null, contentUrl = null, thumbnailUrl = null;
		boolean inItem = false;
		// Sequential _id per row starting at 0, because a CursorAdapter needs an _id column.
		int id = 0;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				// Plain RSS elements have the empty namespace; elements of namespaces other than
				// the media one are skipped.
				if ("".equals(namespace)) {
					if ("item".equals(name)) {
						inItem = true;
						// Fields are cleared at each item start, so no value carries over from the
						// previous item.
						title = link = description = date = null;
						enclosureUrl = contentUrl = thumbnailUrl = null;
					} else if (inItem) {
						// The channel's own title, link and description are not entries.
						if ("title".equals(name)) {
							// nextText returns the element's text and leaves the parser on its end
							// tag; an element with child elements makes it throw
							// XmlPullParserException.
							title = parser.nextText().trim();
						} else if ("link".equals(name)) {
							link = parser.nextText().trim();
						} else if ("description".equals(name)) {
							description = parser.nextText().trim();
						} else if ("pubDate".equals(name)) {
							date = parser.nextText().trim();
						} else if ("enclosure".equals(name) && enclosureUrl == null) {
							// Only the first enclosure carrying a url attribute counts; later ones
							// are skipped once enclosureUrl is set.
							enclosureUrl = parser.getAttributeValue(null, "url");
						}
					}
				} else if (inItem && MEDIA_RSS_NAMESPACE.equals(namespace)) {
					// As with the enclosure, the first media:content or media:thumbnail with a url
					// wins.
					if ("content".equals(name) && contentUrl == null) {
						contentUrl = parser.getAttributeValue(null, "url");
					} else if ("thumbnail".equals(name) && thumbnailUrl == null) {
						thumbnailUrl = parser.getAttributeValue(null, "url");
					}
				}
			} else if (event == XmlPullParser.END_TAG && inItem
					&& "item".equals(parser.getName()) && "".equals(parser.getNamespace())) {
				inItem = false;
				// For example an item with both a media:thumbnail and an enclosure gets the
				// enclosure URL whatever their order; one with only a thumbnail gets that; with
				// none the column is null.
				String photoUrl = enclosureUrl != null ? enclosureUrl
						: contentUrl != null ? contentUrl : thumbnailUrl;
				// A row is added only at the item's end tag, with values in RSSFeedAdapter.COLUMNS
				// order and missing elements left null.
				cursor.addRow(new Object[] { id++, title, link, description, date, photoUrl });
			}
		}
		return cursor;
	}

	/**
	 * Loads the feed in the background and hands the result to the activity on the main thread.
	 */
	private final class FeedLoadTask extends AsyncTask<String, Void, MatrixCursor> {
		@Override
		protected void onPreExecute() {
			onLoadStarted();
		}

		@Override
		protected MatrixCursor doInBackground(String... urls) {
			try {
				// Only the first URL is used; loadFeed always passes exactly one.
				return fetchFeed(urls[0]);
			} catch (IOException e) {
				// Network and parse failures both become null, which onPostExecute reports with a
				// toast.
				return null;
			} catch (XmlPullParserException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MatrixCursor result) {
			if (result == null) {
				Toast.makeText(RSSActivityBase.this, R.string.rss_feed_load_error, Toast.LENGTH_LONG).show();
			} else {
				// Entries are replaced only on success, so a failed refresh keeps the old list
				// clickable.
				entries = result;
				setAdapter(createAdapter(result));
			}
			// Called on both paths, so subclasses can always end their loading state.
			onLoadFinished();
		}
	}
}
