package com.mivorio.dev137436.app458906;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a Shoutcast v1 station's /7.html page (next to the stream URL execute is given) off the
 * main thread and answers the listener on the main thread with the station's TrackInfo, or with
 * TrackInfo.empty() after telling the failure through onStatus.
 */
public class ShoutcastInfoTask extends InfoTask<String, TrackInfo> {

	/** Told on the main thread. */
	public interface Listener {
		/** The station's info, or TrackInfo.empty() when it could not be got. */
		void onTrackInfo(TrackInfo trackInfo);

		/**
		 * Called before onTrackInfo when the info could not be got, with the stream URL and one of
		 * the negative status codes.
		 */
		void onStatus(String url, int status);
	}

	/** The stream URL is not a URL, or the server answers /7.html with an HTTP error. */
	static final int STATUS_NO_PAGE = -1;
	/** The server could not be reached or the read failed; it may work later. */
	private static final int STATUS_NETWORK_ERROR = -2;
	/** The page is not a Shoutcast v1 status line. */
	static final int STATUS_BAD_PAGE = -3;

	/**
	 * Milliseconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 15000;
	/** The status page is a single line; more than this is not one. */
	private static final int MAX_PAGE_LENGTH = 8192;
	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Listener listener;
	private String url;
	/**
	 * Stays 0 unless a failure sets one of the negative codes. onPostExecute calls onStatus only
	 * then.
	 */
	private int status;

	ShoutcastInfoTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		url = urls[0];
		String page;
		try {
			// The page is at /7.html on the stream's server
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				// Shoutcast v1 serves its pages only to browsers; others get the stream
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				// Any answer other than 200 counts as no page.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					status = STATUS_NO_PAGE;
					return TrackInfo.empty();
				}
				page = readPage(connection);
			} finally {
				connection.disconnect();
			}
		} catch (MalformedURLException error) {
			status = STATUS_NO_PAGE;
			return TrackInfo.empty();
		} catch (IOException error) {
			status = STATUS_NETWORK_ERROR;
			return TrackInfo.empty();
		}
		TrackInfo info = parse(page);
		if (info == null) {
			status = STATUS_BAD_PAGE;
			return TrackInfo.empty();
		}
		return info;
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo) {
		if (status != 0)
			listener.onStatus(url, status);
		listener.onTrackInfo(trackInfo);
	}

	private static String readPage(HttpURLConnection connection) throws IOException {
		StringBuilder page = new StringBuilder();
		try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
			char[] buffer = new char[1024];
			int count;
			// The limit is checked before each read, so the page can reach 8192 + 1023 = 9215
			// characters.
			while (page.length() < MAX_PAGE_LENGTH && (count = reader.read(buffer)) != -1)
				page.append(buffer, 0, count);
		}
		return page.toString();
	}

	/**
	 * The TrackInfo of a page whose body is
	 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
	 * (the title may hold commas and HTML entities); null when it is not such a page.
	 */
	@SuppressWarnings("deprecation")
	private static TrackInfo parse(String page) {
		Matcher body = BODY.matcher(page);
		if (!body.find())
			return null;
		// Limit 7 keeps commas of the song title in the last value: "5,1,9,100,4,128,A, B" gives
		// the title "A, B".
		String[] values = body.group(1).trim().split(",", 7);
		// Fewer than seven fields is not a status line.
		if (values.length < 7)
			return null;
		try {
			return new TrackInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
					Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()),
					Html.fromHtml(values[6]).toString().trim());
		} catch (NumberFormatException error) {
			return null;
		}
	}
}
