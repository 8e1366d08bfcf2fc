/*
 * Shows an RSS photo feed as a four-column grid by filling in the hooks of RSSActivityBase: feed
 * URL, entry layout, detail activity and photo extras. Entries are bound by a PhotoFeedAdapter
 * whose images load through one Volley ImageLoader backed by BitmapLruCache. An adapter handed in
 * through setAdapter is stored, but it is attached to the grid only once the grid has finished its
 * first layout pass, tracked by laidOut. onCreate sets up the grid and the layout listener before
 * calling super.onCreate, so any setAdapter call made from then on finds gridView already
 * assigned.
 */
package com.mivorio.dev86290.app230516;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Flickr2961
	extends RSSActivityBase
	implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	@Override
	protected final ViewType getViewType() {
		return ViewType.SHOW_RSS_CONTENT;
	}
	
	//
	// Options
	//
	
	private final int gridColumns = 4;
	private final boolean showImages = true;
	private final boolean showTitles = true;
	private final boolean showDescriptions = true;
	private GridView gridView = null;
	/**
	 * Stays false until the grid's first global layout pass completes; setAdapter attaches the
	 * adapter to the grid only once this is true.
	 */
	boolean laidOut = false;
	
	private boolean initialized = true;
	private boolean hasNextPage = false;
	/**
	 * Holds the most recent adapter so the first layout pass can attach it if it arrived earlier.
	 */
	RSSFeedAdapter adapter = null;
	/**
	 * Always false here, so getEntryLayout selects the image entry layout rather than the text
	 * one.
	 */
	private boolean textLayout = false;
    private int pageIndex = 0;
    private int pageCount = 0;
    int firstVisible = 0;
    int lastVisible = 0;
    // For caching
    private com.android.volley.toolbox.ImageLoader imageLoader = null;

	/**
	 * The ImageLoader and its request queue are created once per activity and reused on every
	 * cursor reload. setImageLoader is called on the PhotoFeedAdapter class rather than on the
	 * instance. The local adapter shadows the field, which changes only through setAdapter.
	 */
	@Override
	protected final RSSFeedAdapter createAdapter(Cursor data) {
    	if (imageLoader==null) {
	        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
	        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, BitmapLruCache.getInstance());
    	}
        PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, data, getEntryLayout());
        PhotoFeedAdapter.setImageLoader(imageLoader);
		
		return adapter;
	}
	
	/**
	 * Adds three boolean flags to the intent that opens a photo; a null intent is ignored.
	 */
	@Override
	protected final void putPhotoExtras(Intent intent) {
		if (intent!=null) {
			intent.putExtra("PHOTO_WALLPAPER", true);
			intent.putExtra("PHOTO_DOWNLOAD", true);
			intent.putExtra("PHOTO_TEXT", true);
		}
	}
	
	/**
	 * Always stores the adapter, but attaches it to the grid only when the grid exists and has
	 * been laid out. Example: an adapter set before the first layout pass is kept and later
	 * attached by the layout listener.
	 */
	@Override
	protected final void setAdapter(RSSFeedAdapter listAdapter) {
		adapter = listAdapter;
		String message = "setAdapter mbLayedOut: " + laidOut;
		
		if (gridView!=null && laidOut) {
			gridView.setAdapter(adapter);
		}
	}
	
	@Override
	protected final boolean useGrid() {
		return true;
	}
	
	@Override
	protected final boolean hasMore() {
		// hasNextPage is never assigned in this class, so this reports false.
		return hasNextPage;
	}
	
	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr2961_rss_feed_url);
	}
	
	@Override
	protected final int getEntryLayout() {
		return textLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}
	
	@Override
	protected final ListView getListView() {
		// Returns null because entries appear in the GridView set up in onCreate rather than in a
		// list.
		return null;
	}
	
	@Override
	protected final String getFeedTitle() {
		return "RSS Photo Feed";
	}
	
	@Override
	protected final void onLoadStarted() {
		// do nothing
	}
	
	@Override
	protected final void onLoadFinished() {
		// do nothing
	}
	
	@Override
	protected final Class getDetailActivity() {
		// The base class opens this activity for a selected entry.
		return RSSPhotoContentActivity.class;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before findViewById can locate the grid.
        setContentView(R.layout.photo_feed_grid);
		laidOut = false;
		gridView = (GridView)this.findViewById(R.id.gridview);
		String message = "mGridView: " + gridView;
		if (gridView!=null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(gridColumns);

			// set up to notify when layout is complete
			ViewTreeObserver observer = gridView.getViewTreeObserver(); 
			// Only the first layout pass attaches the stored adapter: setting it again would empty
			// the grid after every pass.
			observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
					if (laidOut) return;
					laidOut = true;
					setAdapter(adapter);
			    }});
		}

		// Called last so the grid, its listeners and the layout observer all exist before the base
		// class starts its own setup.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String message = "onListItemClick: " + position;
		// Only the position is forwarded; the base class maps it to a feed entry.
		onEntryClick(position);
    }
    
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		onEntryLongClick(position);
		// Returning true marks the long press as handled, so no ordinary click is delivered for
		// it.
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
