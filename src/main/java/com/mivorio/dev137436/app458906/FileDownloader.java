/*
 * Downloads one URL per queued intent to a file, or into a directory using a name taken from the
 * URL, while holding a Wi-Fi lock. It reports through broadcasts: DOWNLOADING before the transfer,
 * PROGRESS during it, then DOWNLOADED, ERROR or CANCELLED at the end. onHandleIntent runs each
 * download on the service's worker thread. onStartCommand runs on the main thread, so a CANCEL
 * intent can take effect at once. It does this by setting the volatile cancelled flag and the flag
 * on the current ProgressListener, which onProgress then returns to its caller.
 */
package com.mivorio.dev137436.app458906;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
/**
 * Listener of the download in progress, replaced on each download; the cancel paths reach it here
 * to flag it.
 */
ProgressListener progressListener;
	
	/**
	 * Adapts HttpUtil's progress callbacks into PROGRESS broadcasts and keeps a running total of
	 * bytes reported through onBytesRead.
	 */
	private final class ProgressListener implements HttpUtil.ProgressCallback {
		private String uri;
		private long downloadedBytes;
		/**
		 * Set from onDestroy or onStartCommand; once true, onProgress stops broadcasting and
		 * returns true.
		 */
		boolean cancelled;
		
		ProgressListener(String uri) {
			this.uri = uri;
		}
		
		@Override
		public boolean onProgress(long bytesRead) {
			if (!cancelled) {
				// Sends the callback's value as PROGRESS_BYTES and the running sum from
				// onBytesRead as TOTAL_BYTES.
				sendDownloading(uri, bytesRead, downloadedBytes);
			}
			return cancelled;
		}

		@Override
		public void onBytesRead(long bytes) {
			downloadedBytes += bytes;
		}
	};
	
	/**
	 * Written on the worker thread and read on the main thread to match CANCEL requests, hence
	 * volatile.
	 */
	private volatile String currentUri;
	/**
	 * Checked after download returns, so CANCELLED is broadcast in place of DOWNLOADED.
	 */
	private volatile boolean cancelled; 
	
	/**
	 * Returns the written or existing file, or null after an IOException (ERROR already sent) or
	 * when either argument is null; throws when a directory target yields no usable name.
	 */
	private File download(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) 
			throws IllegalArgumentException {
		if (fromUri == null || toPath == null) {
			return null;
		}
		
		File outputFile = new File(toPath);
		// A directory target gets the file name guessed from the URL, so a URL whose path ends in
		// song.mp3 writes dir/song.mp3.
		if (outputFile.isDirectory()) {
			// Name the file after the source URL.
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			} else {
				outputFile = new File(outputFile, filename);
			}
		}
		
		// With overwrite off, an existing file is returned untouched, with no network access and
		// no DOWNLOADING broadcast.
		if (!overwrite && outputFile.exists()) {
			return outputFile;
		} else {
			final WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// A full Wi-Fi lock keeps the radio from going idle while the transfer runs.
			final WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		  
			try {
				if (wifiLock != null) {
					// Not reference counted, so the single release in finally frees it however
					// many times it was acquired.
					wifiLock.setReferenceCounted(false);
					try {
						// A failed acquire is only logged, and the download goes on without the
						// lock.
						wifiLock.acquire();
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}

				// Notify that this file is being downloaded.
				sendDownloading(fromUri, outputFile.getAbsolutePath());

				// A fresh listener per download starts the byte total at zero.
				progressListener = new ProgressListener(fromUri);

				try {
					if (fromUri == null) {
						throw new IllegalArgumentException("spec cannot be null");
					}
					HttpURLConnection connection = HttpUtil.openConnection(fromUri, acceptHeader, null, 30000, 60000);
					if (connection != null) {
						// Rejected content types are raised as FileNotFoundException, an
						// IOException, so they take the same ERROR-and-null path as network
						// failures.
						if (unacceptableMimeTypes != null && HttpUtil.isContentTypeIn(connection, unacceptableMimeTypes)) {
							throw new FileNotFoundException("Unacceptable content-type.");
						}
						HttpUtil.writeToFile(connection, outputFile, progressListener);
					}
				} catch (IOException e) {
					e.printStackTrace();
					sendError(fromUri, e.getMessage());
					return null;
				}

				return outputFile;

			} finally {
				// Runs on every exit, including thrown exceptions; isHeld guards the case where
				// acquire failed.
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		}
	}
	
	/**
	 * Announces the source and the absolute destination before any bytes are read.
	 */
	private void sendDownloading(String uri, String toPath) {
		Intent downloadingIntent = new Intent();
		downloadingIntent.setAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.DOWNLOADING");
		downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadingIntent.putExtra("com.mivorio.dev137436.app458906.extra.FROM_URI", uri);
		downloadingIntent.putExtra("com.mivorio.dev137436.app458906.extra.TO_PATH", toPath);			
		sendBroadcast(downloadingIntent);
	}
	
	private void sendDownloading(String uri, long progressBytes, long totalBytes) {
		Intent downloadingIntent = new Intent();
		downloadingIntent.setAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.PROGRESS");
		downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadingIntent.putExtra("com.mivorio.dev137436.app458906.extra.FROM_URI", uri);
		downloadingIntent.putExtra("com.mivorio.dev137436.app458906.extra.PROGRESS_BYTES", progressBytes);			
		downloadingIntent.putExtra("com.mivorio.dev137436.app458906.extra.TOTAL_BYTES", totalBytes);			
		sendBroadcast(downloadingIntent);
	}
	
	/**
	 * Carries the autoplay flag from the request so receivers can decide whether to play the
	 * finished file.
	 */
	private void sendDownloaded(String uri, String toPath, boolean autoplay) {
		Intent downloadedIntent = new Intent();
		downloadedIntent.setAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.DOWNLOADED");
		downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadedIntent.putExtra("com.mivorio.dev137436.app458906.extra.FROM_URI", uri);
		downloadedIntent.putExtra("com.mivorio.dev137436.app458906.extra.TO_PATH", toPath);
		downloadedIntent.putExtra("com.mivorio.dev137436.app458906.extra.AUTOPLAY", autoplay);
		sendBroadcast(downloadedIntent);
	}
	
	/**
	 * Carries only the source URI, with no destination.
	 */
	private void sendCancelled(String uri) {
		Intent cancelledIntent = new Intent();
		cancelledIntent.setAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.CANCELLED");
		cancelledIntent.putExtra("com.mivorio.dev137436.app458906.extra.FROM_URI", uri);
		cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(cancelledIntent);
	}
	
	private void sendError(String uri, String message) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev137436.app458906.extra.FROM_URI", uri);
		errorIntent.putExtra("com.mivorio.dev137436.app458906.extra.ERROR_MESSAGE", message);
		sendBroadcast(errorIntent);		
	}
	
	/**
	 * The name passed to the superclass names the worker thread that runs onHandleIntent.
	 */
	public FileDownloader() {
		super(FileDownloader.class.getSimpleName());
	}
	
	@Override
	public void onDestroy() {
		// Flags both levels so an in-flight transfer stops at its next progress callback.
		cancelled = true;
		if (progressListener != null) {
			progressListener.cancelled = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if ("com.mivorio.dev137436.app458906.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		currentUri = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = 
				intent.getStringArrayListExtra("com.mivorio.dev137436.app458906.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app458906.extra.OVERWRITE", true);
		// A missing source or destination gets an ERROR broadcast, whose URI may itself be null.
		if (currentUri == null || toPath == null) {
			sendError(currentUri,  getString(R.string.error_invalid_parameters));
		} else {
			File outputFile = download(currentUri, toPath, 
							acceptHeader, unacceptableMimeTypes, overwrite);
			// Cancellation outranks success; a null result without cancellation sends nothing
			// more, since download already sent ERROR.
			if (cancelled) {
				sendCancelled(currentUri);
			} else if (outputFile != null) {
				boolean autoplay = 
						intent.getBooleanExtra("com.mivorio.dev137436.app458906.extra.AUTOPLAY", false);
				sendDownloaded(currentUri, outputFile.getAbsolutePath(), autoplay);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while onHandleIntent may still be busy, which is why
		// cancellation is handled here.
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev137436.app458906.FileDownloader.action.CANCEL")) {
				final String uri = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.FROM_URI");
				// A CANCEL without a URI stops whatever is current; otherwise the URI must equal
				// currentUri, so an empty string cancels nothing.
				if (uri == null || (uri.length() > 0 && uri.equals(currentUri) )) {
					cancelled = true;
					if (progressListener != null) {
						progressListener.cancelled = true;
					}
					sendCancelled(currentUri);
					// Stopping the service also triggers onDestroy, which sets the same flags
					// again.
					stopSelf();
				}
			}
		}
		// The CANCEL intent is also passed on and later reaches onHandleIntent, which skips it.
		return super.onStartCommand(intent, flags, startId);
	}
}
