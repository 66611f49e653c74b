/*
 * Runs SetRingtoneService through the Host with an audio item, a folder name and a ringtone type,
 * and takes the action of the last broadcast the service sent as its answer. One test serves three
 * bytes from a local HTTP server and checks the new MediaStore row and the system notification
 * sound setting. The other checks that a missing URL and a non-audio asset both answer ERROR.
 */
package com.mivorio.dev137436.app458906;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix shared by the service's extra names and broadcast actions.
	 */
	static final String S = "com.mivorio.dev137436.app458906.SetRingtoneService.";
	final Host host = new Host();
	final ContentResolver resolver = host.app.getContentResolver();

	String set(String url, int type) {
		// Only the URL varies; the title Chime is checked against the MediaStore row below.
		AudioItem item = new AudioItem(url, "Chime", null, "Band", null, null, AudioItem.AudioType.PLAYLIST);
		host.run(new Intent(host.app, SetRingtoneService.class).putExtra(S + "AUDIO_ITEM", item)
				.putExtra(S + "AUDIO_FOLDER", "Custompage461391").putExtra(S + "RINGTONE_TYPE", type));
		// The last broadcast is read, so a second call in one test sees its own answer and not an
		// earlier one.
		return shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1).getAction();
	}

	@Test
	public void urlBecomesNotificationSound() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/chime.mp3", x -> {
			// Declares exactly 3 bytes, matching the body written next.
			x.sendResponseHeaders(200, 3);
			x.getResponseBody().write(new byte[] { 1, 2, 3 });
			x.close();
		});
		server.start();
		try {
			assertEquals(S + "RINGTONE_SET", set("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/chime.mp3", RingtoneManager.TYPE_NOTIFICATION));
		} finally {
			server.stop(0);
		}
		// The service's result is found through the setting it wrote, whose value is the content
		// URI of the inserted row.
		Uri uri = Uri.parse(Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Chime", c.getString(c.getColumnIndex(AudioColumns.TITLE)));
			// A TYPE_NOTIFICATION sound lands in the Notifications bucket, is marked as
			// notification but not ringtone, and is no longer pending.
			assertEquals("Notifications", c.getString(c.getColumnIndex(AudioColumns.BUCKET_DISPLAY_NAME)));
			assertEquals(1, c.getInt(c.getColumnIndex(AudioColumns.IS_NOTIFICATION)));
			assertEquals(0, c.getInt(c.getColumnIndex(AudioColumns.IS_RINGTONE)));
			assertEquals(0, c.getInt(c.getColumnIndex(AudioColumns.IS_PENDING)));
		}
		try (InputStream in = resolver.openInputStream(uri)) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
	}

	@Test
	public void failuresAnswerError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// No context is registered, so the server answers 404 to every path.
		server.start();
		try {
			assertEquals(S + "ERROR", set("http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3",
					RingtoneManager.TYPE_ALARM));
		} finally {
			server.stop(0);
		}
		// A failed download leaves no MediaStore insert.
		assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
		// The asset is read under the playlist folder, but the MediaStore takes no HTML as a sound
		assertEquals(S + "ERROR", set("index.html", RingtoneManager.TYPE_ALARM));
		// The HTML asset does get a row inserted under its display name before the failure, yet no
		// alarm sound is set.
		assertEquals("index.html", shadowOf(resolver).getInsertStatements().get(0).getContentValues()
				.get(AudioColumns.DISPLAY_NAME));
		assertNull(Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
	}
}
