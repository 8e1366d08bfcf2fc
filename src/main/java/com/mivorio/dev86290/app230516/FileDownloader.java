/*
 * Downloads one requested URL at a time to a file and reports each stage as a broadcast intent.
 * onHandleIntent runs on the IntentService worker thread: it reads the request extras, and
 * downloadFile resolves the target file, holds a Wi-Fi lock, and hands the transfer to
 * HttpDownloader with a fresh DownloadProgressListener. Results go out as DOWNLOADING, then
 * DOWNLOADED, ERROR or CANCELLED. Cancel requests arrive in onStartCommand on the main thread and
 * set the shared volatile cancelled flag and the listener's own flag, which the worker checks once
 * downloadFile returns.
 */
package com.mivorio.dev86290.app230516;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	/**
	 * Written by the worker thread for each request and read on the main thread by onStartCommand
	 * to match a cancel against the current download, hence volatile.
	 */
	private volatile String fromUri;
	/**
	 * Set by onStartCommand or onDestroy and read by the worker after downloadFile returns, so the
	 * outcome is reported as CANCELLED rather than DOWNLOADED.
	 */
	private volatile boolean cancelled;
    /**
     * Replaced for every download; its cancelled field is set together with the service's own flag
     * so the listener sees a cancel as well.
     */
    volatile DownloadProgressListener progressListener;
    
	public FileDownloader() {
		super("FileDownloader");
	}
	
    @Override
    public void onDestroy() {
    	// Destroying the service counts as a cancel, so a download still running has its flags
    	// raised before the service goes away.
    	cancelled = true;
    	if (progressListener!=null) {
    		progressListener.cancelled = true;
    	}
    	super.onDestroy();
    }
    
	private void broadcastError(String fromUri, String errMsg) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE", errMsg);
        sendBroadcast(intent);
	}
	
	private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
	}
	
	/**
	 * Sends the bytes received so far and the expected total as long extras; the listener is built
	 * with this service instance.
	 */
	final void broadcastProgress(String fromUri, long progress, long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.PROGRESS_BYTES", progress);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
	}
	
    /**
     * Returns null when either argument is null or the transfer throws IOException. It returns an
     * existing file untouched when overwrite is false, and throws IllegalArgumentException when
     * toPath is a directory and no file name can be guessed. Example: toPath "/sdcard/Download" is
     * a directory and fromUri ends in "/a/pic.jpg", so the file name comes from the URL's last
     * segment and the target becomes "/sdcard/Download/pic.jpg".
     */
    private File downloadFile(final String fromUri, final String toPath, final String accept,
    		final Collection<String> unacceptable, final boolean overwrite) {

        if (fromUri == null || toPath == null) {
        	return null;
        }
    	
    	// Check if overwriting and determine output file
        File outputFile = new File(toPath);
        if (outputFile.isDirectory()) {
        	String fileName = URLUtil.guessFileName(fromUri, null, null);
        	if (fileName == null) {
        		throw new IllegalArgumentException("Could not determine filename.");
        	}
	        outputFile = new File(outputFile, fileName);
	    }
        // The existing file is returned as a success, so the caller still broadcasts DOWNLOADED
        // without anything being fetched.
        if (!overwrite && outputFile.exists()) {
        	return outputFile;
        }
	
		// Get WifiLock
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A full-mode lock keeps the Wi-Fi radio active for the length of the transfer.
		WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
	        // Acquire the WifiLock
	        if (wifiLock != null) {
	        	// Not reference counted, so the single release in the finally block undoes the
	        	// acquire no matter how the method exits.
	        	wifiLock.setReferenceCounted(false);
	        	try {
	        		wifiLock.acquire();
	        	}
	        	catch(UnsupportedOperationException e) {
	        		// If the lock cannot be acquired, the download goes ahead without it.
	        		e.printStackTrace();
	        	}
	        }
			
	        // Download
			try {
				String absolutePath = outputFile.getAbsolutePath();
				
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADING");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", absolutePath);
				sendBroadcast(intent);
				
				// A new listener per download means a later cancel reaches the transfer that is
				// running now, not an earlier one.
				progressListener = new DownloadProgressListener(this, fromUri);
				HttpDownloader.download(fromUri, outputFile, accept, unacceptable, progressListener);
			} catch (IOException e) {
				// Download Failed
				e.printStackTrace();
				// The exception message becomes the error text; the null return keeps
				// onHandleIntent from sending DOWNLOADED.
				broadcastError(fromUri, e.getMessage());
				return null;
			}
			
	        // The finally block releases the lock before this value, or the null above, reaches
	        // the caller.
	        return outputFile;
        }
        finally {
			// Release the WifiLock
			if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
	    }
    } 
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	// A cancel is acted on in onStartCommand; it is queued only to keep the start ids in order.
    	if ("com.mivorio.dev86290.app230516.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
    		
        // Kept in a field rather than a local so onStartCommand can compare a cancel's URI against
        // the download in progress.
        fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.TO_PATH");
        String accept = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev86290.app230516.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, so a request without this extra replaces any existing file.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.OVERWRITE", true); 
        if (fromUri == null || toPath == null) {
    		// fromUri may be null here, in which case the error broadcast carries a null URI.
    		broadcastError(fromUri, "Invalid Parameters");
        	return;
        }
        
		File outputFile = downloadFile(fromUri, toPath, accept, unacceptable, overwrite);

		// The cancel check comes first, so a download that was cancelled reports CANCELLED even if
		// a file object came back.
		if (cancelled) {
			broadcastCancelled(fromUri);
		}
		else
		if (outputFile != null) {
			
			// Passed through untouched, defaulting to false, so receivers of DOWNLOADED can decide
			// whether to play the file.
			boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
			
			// Broadcast completion
	        Intent newIntent = new Intent();
	        newIntent.setAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADED");
	        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        newIntent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
	        newIntent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", outputFile.getAbsolutePath());
	        newIntent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", autoPlay);
	        sendBroadcast(newIntent);
		}
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the running download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	if (intent != null) {
	        String action = intent.getAction();
	        if (action != null && action.equals("com.mivorio.dev86290.app230516.FileDownloader.action.CANCEL")) {
		    	String urlString = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
				// Cancel when no URI is given or it matches the current download
				if (urlString == null || urlString.length()>0 && urlString.equals(fromUri)) {
					cancelled = true;
			    	if (progressListener != null) {
			    		progressListener.cancelled = true;
			    	}
			    	broadcastCancelled(fromUri);
					// Requests the service to stop; onDestroy then raises the same cancel flags.
					stopSelf();
				}
	        }
    	}
    	// Every intent, cancels included, is still passed on so the base class queues it and keeps
    	// the start ids in order.
    	return super.onStartCommand(intent, flags, startId);
    }
}
