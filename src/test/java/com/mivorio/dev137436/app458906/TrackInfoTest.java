/*
 * Tests the track info dialog that a long press on a station opens. open() builds a Radio screen,
 * makes a playlist of the given items current and broadcasts PLAYLIST_LOADED so the screen shows
 * it. ask() long-presses a row, picks the first menu item, waits for the info and closes the
 * dialog. Live streams get their figures from a local server's /7.html page, whose hits and
 * User-Agent are recorded; files get theirs from the shadow metadata retriever.
 */
package com.mivorio.dev137436.app458906;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Long-press a station, choose Track info. (Robolectric prepares a managed dialog only when it creates it.) */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	HttpServer server;
	volatile int hits;
	/**
	 * Set on the server's thread and read by the test.
	 */
	volatile String agent;
	Radio92167 a;

	@After
	public void stop() {
		// The current playlist is static, so it is cleared before the next test.
		Radio92167_PlaylistManager.setCurrentPlaylist(null);
		if (server != null)
			server.stop(0);
	}

	/** A station answering /7.html with code and page, running until the test ends; its stream URL. */
	String station(int code, String page) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", x -> {
			hits++;
			agent = x.getRequestHeaders().getFirst("User-Agent");
			// The content length uses the string's length, equal to its byte count for these ASCII
			// pages.
			x.sendResponseHeaders(code, page.length());
			x.getResponseBody().write(page.getBytes());
			x.close();
		});
		server.start();
		// /stream has no handler; only /7.html on the same host and port answers.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
	}

	/** A stopped station's stream URL. */
	static String stopped() throws Exception {
		// Binds a free port and closes it at once, so the URL points at a port with nothing
		// listening.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/stream";
		}
	}

	void open(String path, AudioItem... items) {
		new Host();
		a = Robolectric.buildActivity(Radio92167.class).setup().get();
		Playlist.PlaylistExpander b = new Playlist.PlaylistExpander(a);
		b.path = path;
		b.items = Arrays.asList(items);
		Radio92167_PlaylistManager.setCurrentPlaylist(b.build());
		// This broadcast tells the screen the current playlist is ready to show.
		a.sendBroadcast(new Intent("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_LOADED"));
		idle();
	}

	static AudioItem item(String url, String title, AudioItem.AudioType type) {
		return new AudioItem(url, title, null, null, null, "About " + title, type);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for a row's track info, waits for the dialog and closes it; answers it. */
	AlertDialog ask(int row) throws InterruptedException {
		((ViewGroup) a.findViewById(R.id.recycler)).getChildAt(row).performLongClick();
		idle();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		// The info arrives off the main thread, so this polls up to 500 times at 20 ms, about 10
		// s, draining the looper each time until the screen reports the dialog shown.
		for (int i = 0; i < 500 && !a.showingTrackInfo; i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(a.showingTrackInfo);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	/** The text of a dialog's view, null when hidden. */
	static String text(AlertDialog d, int id) {
		TextView t = (TextView) d.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	@Test
	public void liveStationShowsItsFigures() throws Exception {
		// The assertions read fields 1, 3, 4, 5 and 6 as listeners now, peak, maximum, unique
		// listeners and bitrate, and the rest as the song title with &amp; decoded.
		String url = station(200, "<html><body>3,1,5,32,2,128,Song, &amp; Co</body></html>");
		open("Radio92167/list", item(url, "Test FM", AudioItem.AudioType.LIVE_STREAM));
		AlertDialog d = ask(0);
		assertEquals("Test FM\n\nSong, & Co", text(d, R.id.title_text));
		assertEquals("The station is online\nListeners now: 3 (2 unique)\nPeak listeners: 5\n"
				+ "Maximum listeners: 32\nBitrate: 128 kbps", text(d, R.id.shoutcast_text));
		assertEquals("About Test FM", text(d, R.id.description_text));
		// Shoutcast v1 serves the page to browsers only
		assertTrue(agent.startsWith("Mozilla/"));
		// A good page leaves lastBadHtml unset.
		assertNull(a.lastBadHtml);
	}

	@Test
	public void failedPageShowsOwnInfoAndIsNotAskedAgain() throws Exception {
		String url = station(404, "Not found");
		String stopped = stopped();
		open("Radio92167/list", item(url, "Test FM", AudioItem.AudioType.LIVE_STREAM),
				item(stopped, "Gone FM", AudioItem.AudioType.LIVE_STREAM));
		AlertDialog d = ask(0);
		assertEquals("Test FM", text(d, R.id.title_text));
		assertNull(text(d, R.id.shoutcast_text));
		assertEquals("About Test FM", text(d, R.id.description_text));
		// A 404 records the URL as a bad page, and asking again does not fetch it, so hits stays
		// 1.
		assertEquals(url, a.lastBadHtml);
		ask(0);
		assertEquals(1, hits);
		// A station that cannot be reached may answer later: not recorded
		ask(1);
		// For the unreachable station the item's own title shows with empty shoutcast text, and
		// lastBadHtml still holds the first URL.
		assertEquals("Gone FM", a.trackInfoTitle);
		assertEquals("", a.trackInfoShoutcast);
		assertEquals(url, a.lastBadHtml);
	}

	@Test
	public void fileShowsItsMetadata() throws Exception {
		String url = "http://127.0.0.1:9/a.mp3";
		// Title, artist and year are set for this URL but album is not, so the album view stays
		// hidden.
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		open("Custompage461391/list", item(url, "File", AudioItem.AudioType.PLAYLIST),
				item("index.html", "Asset", AudioItem.AudioType.PLAYLIST));
		AlertDialog d = ask(0);
		assertEquals("Song", text(d, R.id.title_text));
		assertEquals("Band", text(d, R.id.artist_text));
		assertNull(text(d, R.id.album_text));
		assertEquals("1999", text(d, R.id.year_text));
		assertEquals("About File", text(d, R.id.description_text));
		// A compressed asset cannot be opened as a descriptor: the track's own info
		ask(1);
		assertEquals("Asset", a.trackInfoTitle);
		// The asset falls back to the item's own title and description, with an empty artist.
		assertEquals("", a.trackInfoArtist);
		assertEquals("About Asset", a.trackInfoDescription);
	}

	@Test
	public void progressWithoutTrackClosesWithToast() {
		open("Radio92167/list");
		// Showing dialog 3 with an empty playlist leaves no dialog behind and shows a toast
		// instead.
		a.showDialog(3);
		idle();
		assertNull(shadowOf(a).getDialogById(3));
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}
}
