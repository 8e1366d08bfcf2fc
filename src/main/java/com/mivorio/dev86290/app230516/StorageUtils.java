/*
 * Compares the external storage state with MEDIA_MOUNTED, so read-only, unmounted or removed media
 * all give false.
 */
package com.mivorio.dev86290.app230516;

import android.os.Environment;

public final class StorageUtils {

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
