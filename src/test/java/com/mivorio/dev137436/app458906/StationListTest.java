/*
 * Tests Radio92167_PlaylistManager's load, save and expand intents, run directly through the Host,
 * and the Radio screen that shows and refreshes the list. A local HTTP server serves a .m3u
 * station playlist and counts its hits, and a default ProxySelector routes every HTTP request to
 * it, so the resource stations at localhost:8000 reach this server. The down flag makes it answer
 * 503 to test failed refreshes. sent() turns the broadcasts issued since its previous call,
 * tracked by seen, into short action and status words.
 */
package com.mivorio.dev137436.app458906;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.mivorio.dev137436.app458906.Radio92167_PlaylistManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The station list: the playlist manager's intents and the Radio screen that uses them. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {
	/**
	 * The titles shown once the m3u station is expanded; the entry without an EXTINF line shows as
	 * Playlist Station.
	 */
	static final String LIST = "[Live Stream, One, Playlist Station]";
	final ProxySelector saved = ProxySelector.getDefault();
	HttpServer server;
	/**
	 * Both fields are written on the server's thread and read on the test thread, hence volatile.
	 */
	volatile boolean down;
	volatile int hits;
	Host host = new Host();
	/**
	 * Number of broadcasts already returned by sent().
	 */
	int seen;

	@Before
	public void serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/station.m3u", x -> {
			hits++;
			byte[] body = "#EXTM3U\n#EXTINF:-1,One\n/one\n\nhttp://localhost:8000/two\n".getBytes();
			// With down set the same body is still sent, but under status 503.
			x.sendResponseHeaders(down ? 503 : 200, body.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The stations in res are on localhost:8000: this server answers for them.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void stop() {
		// The default proxy selector is global to the JVM, so it is restored after each test.
		ProxySelector.setDefault(saved);
		server.stop(0);
	}

	@Test
	public void screenShowsExpandedListAndKeepsItWhenRefreshFails() {
		Radio92167 a = Robolectric.buildActivity(Radio92167.class).setup().get();
		host.settle();
		assertEquals("Radio", ((android.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals(LIST, rows(a));
		MenuItem refresh = shadowOf(a).getOptionsMenu().findItem(R.id.refresh);
		// The refresh item has an action view only while a refresh runs; when the refresh fails
		// the list stays as it was.
		assertNull(refresh.getActionView());
		down = true;
		shadowOf(a).clickMenuItem(R.id.refresh);
		assertNotNull(refresh.getActionView());
		host.settle();
		assertNull(refresh.getActionView());
		assertEquals(LIST, rows(a));
	}

	@Test
	public void refreshKeepsThePlayingStationCurrent() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/one"),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Radio92167 a = Robolectric.buildActivity(Radio92167.class).setup().get();
		host.settle();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
		list.getChildAt(1).performClick();
		host.settle();
		Playlist before = host.service(AudioService.class).getPlaylist();
		shadowOf(a).clickMenuItem(R.id.refresh);
		host.settle();
		// One fetch comes from the first load's expansion and one from the refresh.
		assertEquals(2, hits);
		Playlist after = ((PlaylistAdapter) list.getAdapter()).playlist;
		// The refresh builds a new playlist, hands that same object to the service, and keeps
		// index 1, the playing station, current and its row activated.
		assertNotSame(before, after);
		assertSame(after, host.service(AudioService.class).getPlaylist());
		assertEquals(1, after.getCurrentIndex());
		assertTrue(list.getChildAt(1).isActivated());
	}

	@Test
	public void restartReloadsOrExpandsByStatus() {
		ActivityController<Radio92167> c = Robolectric.buildActivity(Radio92167.class).setup();
		host.settle();
		// With status SAVED the restart only loads the saved file, so the single hit comes from
		// the first start; forcing EXPANDED makes the next restart fetch again.
		assertEquals(PlaylistStatus.SAVED, getStatus(host.app));
		c.pause().stop();
		host.settle();
		c.restart();
		assertEquals(ACTION_LOAD, shadowOf(host.app).peekNextStartedService().getAction());
		host.settle();
		assertEquals(1, hits);
		assertEquals(LIST, rows(c.get()));
		c.stop();
		host.settle();
		host.app.getSharedPreferences("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager", 0).edit()
				.putString("STATUS", "EXPANDED").commit();
		c.restart();
		host.settle();
		assertEquals(2, hits);
	}

	@Test
	public void expandSavesAndLoadsFresh() {
		// A playlist with id R/list is made current, then expanded from four resource arrays and
		// saved to p.json.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(host.app);
		builder.path = "R/list";
		setCurrentPlaylist(builder.build());
		host.run(intent(ACTION_EXPAND, "p.json").putExtra(EXTRA_FILES_RES_ID, R.array.Radio92167_track_files)
				.putExtra(EXTRA_TITLES_RES_ID, R.array.Radio92167_track_titles)
				.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio92167_track_descriptions)
				.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Radio92167_track_types)
				.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true));
		// Expanding then saving sends two broadcasts, in that order.
		assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED ", sent());
		Playlist expanded = getCurrentPlaylist();
		assertEquals("R/list", expanded.id);
		List<String> urls = new ArrayList<>();
		for (AudioItem item : expanded.items)
			urls.add(item.url + " " + item.type);
		// The m3u station is replaced in place by its two entries, both typed LIVE_STREAM.
		assertEquals("[http://localhost:8000/stream LIVE_STREAM, http://localhost:8000/one LIVE_STREAM, "
				+ "http://localhost:8000/two LIVE_STREAM]", urls.toString());
		host.run(intent(ACTION_SAVE, "q.json"));
		assertEquals("PLAYLIST_SAVED ", sent());
		// Clearing the current playlist proves that q.json alone restores the same id and items,
		// marked FRESH.
		setCurrentPlaylist(null);
		host.run(intent(ACTION_LOAD, "q.json"));
		assertEquals("PLAYLIST_LOADED ", sent());
		assertEquals(PlaylistStatus.FRESH, getStatus(host.app));
		assertEquals("R/list", getCurrentPlaylist().id);
		assertEquals(expanded.items, getCurrentPlaylist().items);
	}

	@Test
	public void loadRefusesStaleMissingAndBrokenFiles() throws IOException {
		long now = System.currentTimeMillis();
		// One minute older than DEFAULT_MAX_AGE, so the load refuses it as stale; with
		// EXTRA_MAX_AGE_MILLISECS of 0 the same file loads.
		write("{\"timestamp\":" + (now - DEFAULT_MAX_AGE - 60000) + ",\"items\":[]}");
		host.run(intent(ACTION_LOAD, "p.json"));
		assertEquals("PLAYLIST_NOT_LOADED STALE ", sent());
		host.run(intent(ACTION_LOAD, "p.json").putExtra(EXTRA_MAX_AGE_MILLISECS, 0L));
		assertEquals("PLAYLIST_LOADED ", sent());
		// A timestamp a minute in the future is refused as stale too.
		write("{\"timestamp\":" + (now + 60000) + ",\"items\":[]}");
		host.run(intent(ACTION_LOAD, "p.json"));
		assertEquals("PLAYLIST_NOT_LOADED STALE ", sent());
		host.run(intent(ACTION_LOAD, "none.json"));
		assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND ", sent());
		// Unparseable JSON answers PLAYLIST_NOT_LOADED; its status word is left unchecked.
		write("{");
		host.run(intent(ACTION_LOAD, "p.json"));
		assertTrue(sent().startsWith("PLAYLIST_NOT_LOADED "));
	}

	Intent intent(String action, String file) {
		return new Intent(action, null, host.app, Radio92167_PlaylistManager.class).putExtra(EXTRA_FILENAME, file);
	}

	void write(String json) throws IOException {
		try (OutputStream out = host.app.openFileOutput("p.json", 0)) {
			out.write(json.getBytes());
		}
	}

	/** The broadcasts since the last call: action and status, if any. */
	String sent() {
		List<Intent> all = shadowOf(host.app).getBroadcastIntents();
		StringBuilder s = new StringBuilder();
		for (Intent i : all.subList(seen, all.size())) {
			String status = i.getStringExtra(EXTRA_STATUS);
			// Keeps only the part of the action after its last dot, so an action ending in
			// .PLAYLIST_SAVED becomes PLAYLIST_SAVED, adds the status when present, and ends each
			// entry with a space.
			s.append(i.getAction().replaceAll(".*\\.", "")).append(status != null ? " " + status : "").append(' ');
		}
		seen = all.size();
		return s.toString();
	}

	/**
	 * Titles of the rows currently laid out, in order, in List.toString form.
	 */
	static String rows(Radio92167 a) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
		List<CharSequence> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
		return titles.toString();
	}
}
