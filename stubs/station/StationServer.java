/*
 * Stand-in radio station server for trying the app: a Shoutcast-like station on the loopback
 * interface (127.0.0.1) with
 *   GET /stream, /stream2  an endless MP3 stream of silent MPEG-1 Layer III frames, sent in real time
 *   GET /station.m3u       a playlist (audio/x-mpegurl) naming both streams with #EXTINF titles
 *   GET /station.pls       the same as a .pls playlist
 *   GET /7.html            the Shoutcast v1 status line: CURRENTLISTENERS,STATUS,PEAKLISTENERS,
 *                          MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
 * Current listeners are the open stream connections, unique listeners their distinct addresses.
 *
 * Run:  java [-Dstation.song=TITLE] [-Dstation.max=32] [-Dstation.bitrate=128] \
 *            stubs/station/StationServer.java [port [song title]]
 * Port 8000 by default; bitrate in kbit/s, one of the MPEG-1 Layer III rates (32..320).
 * Plain JDK, one thread per connection.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StationServer {

	private static final int[] BITRATES = { 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int SAMPLE_RATE = 44100;
	private static final long FRAME_NANOS = 1152L * 1000000000L / SAMPLE_RATE;
	/** Frames sent at once when a listener connects, so the player fills its buffer quickly. */
	private static final int BURST_FRAMES = 80;

	private static int port;
	private static String songTitle;
	private static int maxListeners;
	private static int bitrate;
	private static byte[] frame;

	private static int currentListeners;
	private static int peakListeners;
	private static final Map<InetAddress, Integer> listenerAddresses = new HashMap<>();

	public static void main(String[] args) throws IOException {
		port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		songTitle = args.length > 1 ? args[1] : System.getProperty("station.song", "Stand-in Song");
		maxListeners = Integer.getInteger("station.max", 32);
		bitrate = Integer.getInteger("station.bitrate", 128);
		frame = silentFrame(bitrate);

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("Station on http://127.0.0.1:" + port + "/ (stream, stream2, station.m3u, station.pls, 7.html)");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> handle(socket)).start();
		}
	}

	/**
	 * One mono MPEG-1 Layer III frame at 44.1 kHz: the header, then zeros (empty side info and no
	 * main data decode as silence).
	 */
	private static byte[] silentFrame(int kbps) {
		int index = -1;
		for (int i = 0; i < BITRATES.length; ++i)
			if (BITRATES[i] == kbps)
				index = i + 1;
		if (index < 0)
			throw new IllegalArgumentException("Not an MPEG-1 Layer III bitrate: " + kbps);
		// Frames are never padded, so 128 kbit/s gives 144*128000/44100 = 417 bytes in every
		// frame; real encoders add a padding byte to some frames, so this stream runs slightly
		// under its nominal bitrate.
		byte[] bytes = new byte[144 * kbps * 1000 / SAMPLE_RATE];
		bytes[0] = (byte) 0xFF; // sync
		bytes[1] = (byte) 0xFB; // sync, MPEG-1, Layer III, no CRC
		bytes[2] = (byte) (index << 4); // bitrate index, 44.1 kHz, no padding
		bytes[3] = (byte) 0xC0; // mono
		return bytes;
	}

	private static void handle(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			if (requestLine == null)
				return;
			String host = "localhost:" + port;
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty()) {
				if (line.regionMatches(true, 0, "Host:", 0, 5))
					host = line.substring(5).trim();
			}
			String[] parts = requestLine.split(" ");
			String path = parts.length > 1 ? parts[1].replaceFirst("[?#].*", "") : "";
			System.out.println(s.getInetAddress().getHostAddress() + " " + requestLine);
			OutputStream out = s.getOutputStream();
			if (!"GET".equals(parts[0])) {
				send(out, "405 Method Not Allowed", "text/plain", "GET only\n");
			} else if (path.equals("/stream") || path.equals("/stream2")) {
				stream(s, out);
			} else if (path.equals("/station.m3u")) {
				send(out, "200 OK", "audio/x-mpegurl", "#EXTM3U\n"
						+ "#EXTINF:-1,Stand-in Station\nhttp://" + host + "/stream\n"
						+ "#EXTINF:-1,Stand-in Station (second stream)\nhttp://" + host + "/stream2\n");
			} else if (path.equals("/station.pls")) {
				send(out, "200 OK", "audio/x-scpls", "[playlist]\nNumberOfEntries=2\n"
						+ "File1=http://" + host + "/stream\nTitle1=Stand-in Station\nLength1=-1\n"
						+ "File2=http://" + host + "/stream2\nTitle2=Stand-in Station (second stream)\nLength2=-1\n"
						+ "Version=2\n");
			} else if (path.equals("/7.html")) {
				String status;
				synchronized (StationServer.class) {
					status = currentListeners + ",1," + peakListeners + "," + maxListeners + ","
							+ listenerAddresses.size() + "," + bitrate + "," + songTitle;
				}
				send(out, "200 OK", "text/html", "<html><body>" + status + "</body></html>");
			} else {
				send(out, "404 Not Found", "text/plain", "Not found\n");
			}
		} catch (IOException e) {
			// The client went away
		}
	}

	private static void send(OutputStream out, String status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	/**
	 * Sends frames at the rate they play until the client closes the connection.
	 */
	private static void stream(Socket socket, OutputStream out) throws IOException {
		InetAddress address = socket.getInetAddress();
		synchronized (StationServer.class) {
			if (currentListeners >= maxListeners) {
				send(out, "503 Service Unavailable", "text/plain", "Server full\n");
				return;
			}
			currentListeners++;
			peakListeners = Math.max(peakListeners, currentListeners);
			listenerAddresses.merge(address, 1, Integer::sum);
		}
		try {
			// This answers in HTTP/1.1 and ignores an Icy-MetaData request header, so no
			// icy-metaint titles go into the stream, unlike a Shoutcast v1 server, which answers
			// ICY 200 OK and interleaves them.
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stand-in Station\r\nicy-br: "
					+ bitrate + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			long start = System.nanoTime();
			for (long sent = 0; ; ++sent) {
				long wait = start + (sent - BURST_FRAMES) * FRAME_NANOS - System.nanoTime();
				if (wait > 0) {
					out.flush();
					Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
				}
				out.write(frame);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (StationServer.class) {
				currentListeners--;
				listenerAddresses.merge(address, -1, (a, b) -> a + b == 0 ? null : a + b);
			}
		}
	}
}
