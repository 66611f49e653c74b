/*
 * Drives AudioCacheService through its start commands against a local HTTP server in the test JVM,
 * and checks both the broadcasts it sends and the files it leaves in the cache directory. Each
 * test gets the service from Host, so host.settle runs the FileDownloader work the service starts,
 * and a whole download finishes inside one send call. The server counts every request in served,
 * which tells a real fetch from a cache hit. The slow path holds its answer on two latches so a
 * test can cancel while bytes are still in flight. sent consumes the recorded broadcasts, so each
 * call sees only what came after the last one.
 */
package com.mivorio.dev137436.app458906;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mivorio.dev137436.app458906.CacheItem.Status;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.mivorio.dev137436.app458906.AudioCacheService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Action prefix of the downloader's intents; with "broadcast.CANCELLED" or "action.CANCEL"
	 * appended it gives the full action names.
	 */
	static final String FD = "com.mivorio.dev137436.app458906.FileDownloader.";
	/**
	 * Response body for every audio path; its length, 40000, is what PROGRESS must report as the
	 * total.
	 */
	final byte[] body = new byte[40000];
	final AtomicInteger served = new AtomicInteger();
	/**
	 * asked opens once slow.mp3 has sent its first chunk; release lets that handler send the rest.
	 */
	final CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
	HttpServer server;
	String base;
	Host host;
	/**
	 * Last TOTAL_BYTES value seen by sent, set as a side effect rather than returned.
	 */
	long total;
	AudioCacheService svc;

	@Before
	public void setUp() throws Exception {
		// Each byte is its index mod 251, so the content is not uniform and a shifted or cut copy
		// fails assertArrayEquals.
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) (i % 251);
		// Port 0 lets the system pick a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			served.incrementAndGet();
			// page.mp3 answers with HTML under a mixed-case text/html type, gone.mp3 with status
			// 404 but the audio body, and every other path with the 40000-byte body.
			byte[] b = p.equals("/page.mp3") ? "<html></html>".getBytes() : body;
			x.getResponseHeaders().set("Content-Type", p.equals("/page.mp3") ? "Text/HTML; charset=UTF-8" : "audio/mpeg");
			x.sendResponseHeaders(p.equals("/gone.mp3") ? 404 : 200, b.length);
			// slow.mp3 sends 1000 bytes and flushes them so the client sees a started download,
			// then blocks for up to 10 seconds on release before sending the remaining 39000.
			if (p.equals("/slow.mp3")) {
				x.getResponseBody().write(b, 0, 1000);
				x.getResponseBody().flush();
				asked.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				x.getResponseBody().write(b, 1000, b.length - 1000);
			} else
				x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		host = new Host();
		// The instance comes from Host, so the services it starts are run by host.settle against
		// this same instance.
		svc = host.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		// Frees a slow.mp3 handler still waiting on release, so stopping the server does not wait
		// on it.
		release.countDown();
		server.stop(0);
	}

	void send(AudioCacheService s, String action, String extra, String value) {
		// Flags 0 and start id 1 on an explicit intent; settle then drains the main looper and any
		// services the command started.
		s.onStartCommand(new Intent(action, null, host.app, AudioCacheService.class).putExtra(extra, value), 0, 1);
		host.settle();
	}

	void send(String action, String uri) {
		send(svc, action, EXTRA_FROM_URI, uri);
	}

	/** Broadcasts sent since the last call, short, with the status of STATUS_CHANGE; PROGRESS sets total. */
	List<String> sent() {
		List<String> names = new ArrayList<>();
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			// Cuts the 32-character package prefix and the ".broadcast" part, so
			// "com.mivorio.dev137436.app458906.FileDownloader.broadcast.CANCELLED" becomes
			// "FileDownloader.CANCELLED".
			String a = i.getAction().substring(32).replace(".broadcast", "");
			if (a.endsWith("PROGRESS"))
				total = i.getLongExtra("com.mivorio.dev137436.app458906.extra.TOTAL_BYTES", 0);
			else
				names.add(a.endsWith("STATUS_CHANGE") ? a + " " + i.getStringExtra(EXTRA_STATUS) : a);
		}
		// Clearing here makes the next call report only newer broadcasts.
		shadowOf(host.app).clearBroadcastIntents();
		return names;
	}

	void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 2000 times with a 5 ms sleep, about 10 seconds, idling the main looper each
		// round so results posted from background work are delivered.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void downloadThenAlreadyInCache() throws Exception {
		String a = base + "a.mp3";
		send(ACTION_DOWNLOAD, a);
		// The full order of one download: queued, the downloader's own start and finish, then the
		// cache's status changes to DOWNLOADING and to DOWNLOADED.
		assertEquals(Arrays.asList("AudioCache.STATUS_CHANGE QUEUED", "FileDownloader.DOWNLOADING",
				"FileDownloader.DOWNLOADED", "AudioCache.STATUS_CHANGE DOWNLOADING", "AudioCache.DOWNLOADING",
				"AudioCache.STATUS_CHANGE DOWNLOADED", "AudioCache.DOWNLOADED"), sent());
		assertEquals(body.length, total);
		File file = new File(svc.getPath(a));
		assertEquals(svc.getCachePath(), file.getParent());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertTrue(svc.isDownloaded(a));

		send(ACTION_DOWNLOAD, a);
		// A second request for a cached URL is answered from the cache with READY and
		// ALREADY_IN_CACHE, and makes no new request to the server.
		assertEquals(Arrays.asList("AudioCache.STATUS_CHANGE READY", "AudioCache.ALREADY_IN_CACHE"), sent());
		assertEquals(1, served.get());

		// a cached file gone from the disk is fetched again
		file.delete();
		send(ACTION_DOWNLOAD, a);
		assertEquals(2, served.get());
		assertTrue(file.exists());
	}

	@Test
	public void refusedAnswersAndRequests() {
		send(ACTION_DOWNLOAD, base + "page.mp3");
		// An HTML answer is refused even though its status is 200, and no file stays behind.
		assertTrue(sent().contains("AudioCache.ERROR"));
		assertEquals(Status.ERROR, svc.getStatus(base + "page.mp3"));
		assertFalse(new File(svc.getPath(base + "page.mp3")).exists());

		send(ACTION_DOWNLOAD, base + "gone.mp3");
		assertEquals(Status.ERROR, svc.getStatus(base + "gone.mp3"));
		assertFalse(new File(svc.getPath(base + "gone.mp3")).exists());
		assertFalse(svc.isDownloaded(base + "gone.mp3"));

		sent();
		// An empty URI and a download with no active network both send no broadcast and no
		// request: served stays at 2, from page.mp3 and gone.mp3.
		send(ACTION_DOWNLOAD, "");
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(ACTION_DOWNLOAD, base + "a.mp3");
		assertEquals(Status.NONE, svc.getStatus(base + "a.mp3"));
		assertEquals(Arrays.asList(), sent());
		assertEquals(2, served.get());
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception {
		String s = base + "slow.mp3";
		int[] cancels = {0};
		// Counts CANCELLED broadcasts from the downloader; the filter carries the default category
		// so that intents sent with that category still match.
		IntentFilter filter = new IntentFilter(FD + "broadcast.CANCELLED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cancels[0]++;
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// Starts the download without settle, so the FileDownloader start request waits to be
		// picked up by hand below.
		svc.download(s, false, false);
		// as on a device: the download runs on the service's worker, the cancel comes on the main thread
		ServiceController<FileDownloader> downloader = Robolectric
				.buildService(FileDownloader.class, shadowOf(host.app).getNextStartedService()).create().startCommand(0, 1);
		// Waits until the server has sent the first chunk, so the cancel lands mid-transfer.
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		// Delivers the status broadcasts posted so far, so the item reads as DOWNLOADING.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Status.DOWNLOADING, svc.getStatus(s));
		// The cancel is start id 2; release then unblocks the server so the interrupted transfer
		// can return.
		downloader.withIntent(new Intent(FD + "action.CANCEL").putExtra(EXTRA_FROM_URI, s)).startCommand(0, 2);
		release.countDown();
		// the worker then handles the queued CANCEL too; CANCELLED comes from the cancel and from the download
		idleUntil(() -> shadowOf(downloader.get()).getStopSelfId() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		downloader.destroy();
		// Two CANCELLED broadcasts and no FileDownloader.ERROR: the cancel is not reported as a
		// failure, and no partial file is left.
		assertEquals(2, cancels[0]);
		assertEquals(Status.CANCELLED, svc.getStatus(s));
		assertFalse(new File(svc.getPath(s)).exists());
		assertFalse(sent().contains("FileDownloader.ERROR"));
	}

	@Test
	public void deleteKeepsTheItemToDownloadAgain() throws Exception {
		String a = base + "a.mp3";
		send(ACTION_DOWNLOAD, a);
		sent();
		String path = svc.getPath(a);
		send(ACTION_DELETE, a);
		idleUntil(() -> !svc.isDownloaded(a));
		assertFalse(new File(path).exists());
		// After ACTION_DELETE the file is gone but the item stays, with status READY, so it can be
		// downloaded again.
		assertEquals(Status.READY, svc.getStatus(a));
		assertEquals(Arrays.asList("AudioCache.STATUS_CHANGE READY", "AudioCache.DELETED"), sent());

		// the service goes before the delete in the background ends
		send(ACTION_DOWNLOAD, a);
		sent();
		// deleteCachedFile works in the background; onDestroy right after does not stop it, and
		// its DELETED broadcast still arrives.
		svc.deleteCachedFile(a);
		svc.onDestroy();
		idleUntil(() -> !shadowOf(host.app).getBroadcastIntents().isEmpty());
		assertFalse(new File(path).exists());
		assertEquals(Arrays.asList("AudioCache.DELETED"), sent());
	}

	@Test
	public void saveThenLoadIntoAFreshService() {
		String a = base + "a.mp3";
		send(ACTION_DOWNLOAD, a);
		svc.setPlaybackPosition(a, 1234);
		sent();
		// Saving with a null file name and loading with "" both use the default file, named after
		// the package.
		send(svc, ACTION_SAVE_CACHE, EXTRA_FILENAME, null);
		assertEquals(Arrays.asList("AudioCacheSaver.SAVED", "AudioCache.SAVED"), sent());

		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		send(fresh, ACTION_LOAD_CACHE, EXTRA_FILENAME, "");
		assertEquals("com.mivorio.dev137436.app458906_cache.dat", fresh.loadedFile);
		// The fresh service gets the item's path, DOWNLOADED status and the 1234 playback position
		// from the saved file.
		assertTrue(fresh.isDownloaded(a));
		assertEquals(svc.getPath(a), fresh.getPath(a));
		assertEquals(Status.DOWNLOADED, fresh.getStatus(a));
		assertEquals(1234, fresh.getItem(a).position);
		sent();
		// the loaded map tells the fresh service of status changes
		send(fresh, ACTION_DOWNLOAD, EXTRA_FROM_URI, a);
		assertEquals(Arrays.asList("AudioCache.STATUS_CHANGE READY", "AudioCache.ALREADY_IN_CACHE"), sent());

		// a file never saved loads as an empty cache
		send(fresh, ACTION_LOAD_CACHE, EXTRA_FILENAME, "new.dat");
		assertEquals("new.dat", fresh.loadedFile);
		assertFalse(fresh.contains(a));
	}
}
