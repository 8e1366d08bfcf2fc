/*
 * AsyncTask that reads audio tags from one AssetFileDescriptor on a background thread and hands
 * the AudioMetadata to its listener on the UI thread. Cancelling drops the listener, and
 * onPostExecute also checks isCancelled, so a cancelled task delivers nothing.
 */
package com.mivorio.dev86290.app230516;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends
		AsyncTask<AssetFileDescriptor, Integer, AudioMetadata> implements CancelableRequest {
	private MetadataListener listener;

	public MetadataExtractTask(MetadataListener listener) {
		super();

		this.listener = listener;
	}

	private static AudioMetadata extractMetadata(
			AssetFileDescriptor... params) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only the first descriptor is used. A null one yields AudioMetadata.empty(), and a call
		// with no arguments at all throws.
		if (params[0] != null) {
			try {
				// Offset and length limit reading to the descriptor's slice of the underlying
				// file.
				retriever.setDataSource(params[0].getFileDescriptor(), 
						params[0].getStartOffset(), 
						params[0].getLength());				
				
                return (new AudioMetadataBuilder())
                		.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                		.artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) 
                				? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) 
                						: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                		.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                		.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                		.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                		.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                		.build();
	        } catch (final IllegalArgumentException err) {
	        	err.printStackTrace();
	        } 
	        catch (final RuntimeException err) {
	        	err.printStackTrace();
	        } 
	        finally {
	            // build() completes inside the try, so every tag is read before this finally
	            // releases the retriever, on success and on failure alike.
	            try {
	            	retriever.release();
	            } catch (final IOException err) {
	            	err.printStackTrace();
	            }
	        }
		}

		// Reached for a null descriptor or after any caught exception.
		return AudioMetadata.empty();
	}

	@Override
	protected final AudioMetadata doInBackground(
			AssetFileDescriptor... params) {
		return MetadataExtractTask.extractMetadata(params);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(AudioMetadata result) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}

}
