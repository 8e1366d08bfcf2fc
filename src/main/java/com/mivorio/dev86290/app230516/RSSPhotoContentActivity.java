/*
 * onCreate reads the extras, fills or hides the text panel and starts a background fetch of the
 * photo URL; once decoded, the raw bytes and the bitmap are kept and the bitmap is shown. The menu
 * actions depend on those bytes: before they arrive a toast says the photo is not loaded, and
 * after that a second background task sets the bitmap as wallpaper or writes the bytes to a file,
 * then toasts the outcome. onDestroy cancels only the load task.
 */
package com.mivorio.dev86290.app230516;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows one feed entry's photo, zoomable, with its title, date and description when PHOTO_TEXT is
 * set. PHOTO_WALLPAPER and PHOTO_DOWNLOAD turn on the menu items that set the photo as wallpaper
 * and save it under the public Pictures directory. The entry's fields come as the
 * RSSActivityBase.EXTRA_* extras.
 */
public class RSSPhotoContentActivity extends SherlockActivity {
	/**
	 * Set from PHOTO_WALLPAPER and PHOTO_DOWNLOAD; they only decide which menu items are visible.
	 */
	private boolean wallpaperEnabled = false;
	private boolean downloadEnabled = false;
	private String photoUrl = null;
	private TouchImageView photoView = null;
	/** The photo file as fetched; null until loaded. */
	private byte[] photoData = null;
	/**
	 * Decoded and possibly scaled bitmap, shown in the view and used for the wallpaper; set at the
	 * same time as photoData.
	 */
	private Bitmap photo = null;
	private PhotoLoadTask loadTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_content);

		Bundle extras = getIntent().getExtras();
		// An intent without extras means all flags false and no URL, which ends in the load-error
		// toast.
		if (extras == null) {
			extras = new Bundle();
		}
		wallpaperEnabled = extras.getBoolean("PHOTO_WALLPAPER", false);
		downloadEnabled = extras.getBoolean("PHOTO_DOWNLOAD", false);
		photoUrl = extras.getString(RSSActivityBase.EXTRA_PHOTO_URL);
		photoView = (TouchImageView) findViewById(R.id.photo);

		if (extras.getBoolean("PHOTO_TEXT", false)) {
			((TextView) findViewById(R.id.title)).setText(extras.getString(RSSActivityBase.EXTRA_TITLE));
			((TextView) findViewById(R.id.date)).setText(extras.getString(RSSActivityBase.EXTRA_DATE));
			String description = extras.getString(RSSActivityBase.EXTRA_DESCRIPTION);
			((TextView) findViewById(R.id.description)).setText(description == null ? "" : Html.fromHtml(description));
		} else {
			// Without PHOTO_TEXT the text fields are left unset and their scroll view is hidden.
			findViewById(R.id.scrollview).setVisibility(View.GONE);
		}

		if (photoUrl != null) {
			loadTask = new PhotoLoadTask();
			loadTask.execute(photoUrl);
		} else {
			Toast.makeText(this, R.string.photo_load_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_content_menu, menu);
		// Both items are always inflated and then hidden unless their flag is set.
		menu.findItem(R.id.set_wallpaper).setVisible(wallpaperEnabled);
		menu.findItem(R.id.download).setVisible(downloadEnabled);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.set_wallpaper || itemId == R.id.download) {
			// photoData and photo are set together in onPostExecute, so a non-null photoData means
			// the bitmap is there too.
			if (photoData == null) {
				Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
			} else {
				new PhotoActionTask(itemId).execute();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the photo file into the public Pictures directory under the URL's file name.
	 */
	File savePhoto() throws IOException {
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("Cannot create " + directory);
		}
		// The file name is the URL's last path segment, with photo.jpg when there is none; an
		// existing file of that name is overwritten.
		String name = Uri.parse(photoUrl).getLastPathSegment();
		File file = new File(directory, name != null ? name : "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The fetched bytes are written unchanged rather than the scaled bitmap, so the saved
			// file matches the download.
			out.write(photoData);
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Fetches and decodes the photo in the background, then shows it.
	 */
	private final class PhotoLoadTask extends AsyncTask<String, Void, byte[]> {
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private Bitmap bitmap = null;

		@Override
		protected byte[] doInBackground(String... urls) {
			try {
				byte[] data = RSSActivityBase.fetch(urls[0]);
				bitmap = BitmapLruCache.scaleBitmapIfNecessary(BitmapFactory.decodeByteArray(data, 0, data.length));
				// The bytes are returned only together with a non-null bitmap, so photoData is
				// never set for a photo that could not be shown.
				return bitmap != null ? data : null;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Null covers both fetch errors and data without a usable bitmap.
			if (result == null) {
				Toast.makeText(RSSPhotoContentActivity.this, R.string.photo_load_error, Toast.LENGTH_LONG).show();
				return;
			}
			photoData = result;
			photo = bitmap;
			photoView.setImageBitmap(photo);
		}
	}

	/**
	 * Sets the photo as wallpaper (R.id.set_wallpaper) or saves it (R.id.download) in the
	 * background, then reports the outcome.
	 */
	private final class PhotoActionTask extends AsyncTask<Void, Void, String> {
		/**
		 * The menu item that chose the action; any id other than set_wallpaper saves the file.
		 */
		private final int itemId;

		PhotoActionTask(int itemId) {
			this.itemId = itemId;
		}

		@Override
		protected String doInBackground(Void... unused) {
			try {
				if (itemId == R.id.set_wallpaper) {
					// The wallpaper comes from the in-memory bitmap, which may be the scaled one
					// rather than the original file.
					WallpaperManager.getInstance(RSSPhotoContentActivity.this).setBitmap(photo);
					return getString(R.string.photo_wallpaper_set);
				}
				// The absolute path of the written file fills the photo_saved message.
				return getString(R.string.photo_saved, savePhoto().getAbsolutePath());
			} catch (IOException e) {
				// An IOException picks the error message of the chosen action, so the task always
				// yields a message to toast.
				return getString(itemId == R.id.set_wallpaper
						? R.string.photo_wallpaper_error : R.string.photo_save_error);
			}
		}

		@Override
		protected void onPostExecute(String message) {
			Toast.makeText(RSSPhotoContentActivity.this, message, Toast.LENGTH_LONG).show();
		}
	}
}
