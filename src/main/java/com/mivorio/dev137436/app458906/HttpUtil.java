package com.mivorio.dev137436.app458906;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** HTTP helpers for FileDownloader. */
public final class HttpUtil {
	/** Told of each block copied by writeToFile. */
	public interface ProgressCallback {
		/** Called after each block with its size; returning true stops the copy (cancel). */
		boolean onProgress(long bytesRead);

		/** Called with the size of each block read, before onProgress. */
		void onBytesRead(long bytes);
	}

	private HttpUtil() {
	}

	/**
	 * Opens an HTTP(S) connection to url (not yet connected). acceptHeader and userAgent are sent
	 * when not null; the timeouts are in milliseconds.
	 */
	public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
			int connectTimeout, int readTimeout) throws IOException {
		// A URL whose scheme is not http or https fails this cast with ClassCastException.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// A timeout of 0 means no limit.
		http.setConnectTimeout(connectTimeout);
		http.setReadTimeout(readTimeout);
		if (acceptHeader != null)
			http.setRequestProperty("Accept", acceptHeader);
		if (userAgent != null)
			http.setRequestProperty("User-Agent", userAgent);
		return http;
	}

	/**
	 * True when the response's media type (without parameters such as charset, in lower case) is
	 * one of types. Reading the content type connects.
	 */
	public static boolean isContentTypeIn(HttpURLConnection connection, Collection<String> types) {
		String contentType = connection.getContentType();
		if (contentType == null)
			return false;
		// Parameters are cut off, e.g. "Audio/MPEG; charset=x" is compared as "audio/mpeg", so
		// types must hold lower-case names.
		int semicolon = contentType.indexOf(';');
		if (semicolon >= 0)
			contentType = contentType.substring(0, semicolon);
		// Locale.US keeps the lower-casing the same whatever the device's locale.
		return types.contains(contentType.trim().toLowerCase(Locale.US));
	}

	/**
	 * Copies the response body into file, telling callback of each block. When the copy fails or
	 * callback cancels it, the partial file is deleted, so it is never taken for a finished
	 * download. The connection is closed at the end.
	 */
	public static void writeToFile(HttpURLConnection connection, File file, ProgressCallback callback)
			throws IOException {
		boolean cancelled = false;
		boolean written = false;
		try {
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file)) {
				// 16 KiB blocks, so each callback call reports at most 16384 bytes.
				byte[] buffer = new byte[16 * 1024];
				int count;
				// cancelled is tested before reading, so once onProgress returns true no further
				// block is read.
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					callback.onBytesRead(count);
					cancelled = callback.onProgress(count);
				}
			}
			// Set only after try-with-resources has closed both streams, so an exception from
			// reading, writing or closing leaves it false.
			written = !cancelled;
		} finally {
			// Runs on success, failure and cancel alike.
			connection.disconnect();
			if (!written)
				file.delete();
		}
	}
}
