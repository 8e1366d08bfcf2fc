package com.mivorio.dev86290.app230516;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given file paths in the background and reports success (every file gone) to its
 * DeleteResultListener.
 */
final class FileDeleter extends AsyncTask<String, Void, Boolean> {
	final DeleteResultListener listener;

	FileDeleter(DeleteResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean success = true;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists() && !file.delete()) {
				success = false;
			}
		}
		return Boolean.valueOf(success);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.onDeleteResult(result.booleanValue());
		}
	}
}
