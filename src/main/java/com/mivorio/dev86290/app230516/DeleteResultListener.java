/*
 * Callback that receives one flag for a whole batch of deletions.
 */
package com.mivorio.dev86290.app230516;

/**
 * Told on the main thread whether FileDeleter removed every file it was given.
 */
public interface DeleteResultListener {
	void onDeleteResult(boolean success);
}
