/*
 * Each request runs setAsDefault: take the file name from the item's URL, copy the audio into the
 * directory chosen by getPublicDirectory, replace any media store row for that path with one
 * flagged for the requested type, and make the new row the default for that type. Every failure,
 * whether a false return, an IOException or a RuntimeException, ends in the same ERROR broadcast,
 * so a listener learns only success or failure.
 */
package com.mivorio.dev86290.app230516;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets an audio item as the default ringtone, notification sound or alarm sound, one request at a
 * time on the worker thread. The file is copied into the public folder for its type (bundled files
 * from the playlist's assets folder, others over HTTP), added to the media store with the matching
 * flag and made the default. The outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService
{
	static final String AUDIO_ITEM = "com.mivorio.dev86290.app230516.SetRingtoneService.AUDIO_ITEM";
	static final String AUDIO_FOLDER = "com.mivorio.dev86290.app230516.SetRingtoneService.AUDIO_FOLDER";
	/**
	 * Holds a RingtoneManager type constant; a missing extra means TYPE_RINGTONE.
	 */
	static final String RINGTONE_TYPE = "com.mivorio.dev86290.app230516.SetRingtoneService.RINGTONE_TYPE";
	/**
	 * Actions of the result broadcast; neither carries extras.
	 */
	static final String RINGTONE_SET = "com.mivorio.dev86290.app230516.SetRingtoneService.RINGTONE_SET";
	static final String ERROR = "com.mivorio.dev86290.app230516.SetRingtoneService.ERROR";

	/**
	 * Connect and read timeout for remote audio, 30 seconds each.
	 */
	private static final int TIMEOUT_MS = 30000;

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		final String folder = intent.getStringExtra(AUDIO_FOLDER);
		final int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

		boolean set = false;
		// A request without an item goes straight to the ERROR broadcast.
		if (item != null) {
			try {
				set = setAsDefault(item, folder, type);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		sendBroadcast(new Intent(set ? RINGTONE_SET : ERROR));
	}

	private boolean setAsDefault(AudioItem item, String folder, int type) throws IOException {
		// For example a URL ending in /audio/bell.mp3 gives bell.mp3; a URL without a path segment
		// fails the request before any file is written.
		final String fileName = Uri.parse(item.getUrl()).getLastPathSegment();
		if (fileName == null || fileName.length() == 0) return false;

		final File dir = Environment.getExternalStoragePublicDirectory(getPublicDirectory(type));
		// An existing directory is used as it is; one that cannot be created fails the request.
		if (!dir.isDirectory() && !dir.mkdirs()) return false;
		final File file = new File(dir, fileName);
		// An existing file of the same name is overwritten.
		copyAudio(item, folder, file);

		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileName));
		// For the three known types exactly one flag is true, for example TYPE_ALARM sets only
		// IS_ALARM; any other type sets all three false, while the file still goes to the
		// ringtones directory.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		// A row left by an earlier copy of the same file is replaced.
		final ContentResolver resolver = getContentResolver();
		// getContentUriForPath picks the external or internal audio table from the file's path, so
		// the delete and insert below hit the same table.
		final Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
		final Uri newUri = resolver.insert(contentUri, values);
		// A null insert means the media store added no row, and the current default is left
		// unchanged.
		if (newUri == null) return false;

		RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
		return true;
	}

	/**
	 * Bundled files are resolved relative to the playlist folder when it is non-empty, as the
	 * podcast screen does for track info.
	 */
	private void copyAudio(AudioItem item, String folder, File file) throws IOException {
		HttpURLConnection connection = null;
		InputStream in;
		// A bundled item's URL is an asset path, prefixed by the folder when one is given, for
		// example folder sounds and URL bell.mp3 give sounds/bell.mp3.
		if (item.isLocalFile()) {
			in = getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.getUrl() : item.getUrl());
		} else {
			// An HTTP error status makes getInputStream throw IOException, which fails the
			// request.
			connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			in = connection.getInputStream();
		}
		try {
			final OutputStream out = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at end of stream, ending the copy.
				while ((read = in.read(buffer)) >= 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			// The input is closed before the connection is dropped; for bundled files there is no
			// connection to drop.
			in.close();
			if (connection != null) connection.disconnect();
		}
	}

	private static String getPublicDirectory(int type) {
		// Notification and alarm types map to their own public directories; every other value,
		// TYPE_RINGTONE included, maps to the ringtones directory.
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}

	/**
	 * MIME type from the file name's extension; audio/mpeg when the extension is unknown.
	 */
	private static String getMimeType(String fileName) {
		// The extension is lowercased before lookup, so bell.MP3 is looked up as mp3.
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(fileName).toLowerCase());
		return (mimeType != null) ? mimeType : "audio/mpeg";
	}
}
