package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tracks of a screen, with the current track and the shuffle and repeat modes. The activity
 * and AudioService share one instance when they play the same playlist (see isSame).
 */
public class Playlist {

	public enum ShuffleMode {
		SEQUENTIAL, SHUFFLE
	}

	public enum RepeatMode {
		OFF, ONE_TRACK, ALL_TRACKS
	}

	/**
	 * Why the playlist moves on: MANUAL for the user's skip, AUTOMATIC when a track has finished
	 * (only then does RepeatMode.ONE_TRACK play the same track again).
	 */
	public enum AdvanceType {
		MANUAL, AUTOMATIC
	}

	/**
	 * Where the tracks come from: AUTOMATIC means built from the activity's track resources.
	 */
	public enum PlaylistSource {
		AUTOMATIC
	}

	/** Identifies the source: the builder's path, e.g. "Radio92167/radio_playlist_...". */
	final String id;
	String title;
	String artist;
	String album;
	String artwork;
	String genre;
	/** The asset folder that relative track paths live in: the directory part of the path. */
	final String folder;
	List<AudioItem> items;
	RepeatMode repeatMode = RepeatMode.OFF;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

	/**
	 * Only -1 or an index valid at the time it is set is ever stored, by setCurrentIndex, next and
	 * previous alike.
	 */
	private int currentIndex = -1;
	/** The play order in shuffle mode, a permutation of the indexes; made when first needed. */
	private List<Integer> shuffleOrder;

	private Playlist(String id, String title, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.folder = folderOf(id);
		// A null list becomes an empty one, so items is never null after construction.
		this.items = (items != null ? items : new ArrayList<AudioItem>());
	}

	/**
	 * A playlist from a file that PlaylistFile.read has read. The context is not needed for it.
	 */
	Playlist(PlaylistFile file, Context context) {
		// The id may be missing and so null; such a playlist is never isSame with any other.
		this(file.json.optString("id", null), file.json.optString("title", null), file.items);
		artist = file.json.optString("artist", null);
		album = file.json.optString("album", null);
		artwork = file.json.optString("artwork", null);
		genre = file.json.optString("genre", null);
	}

	private static String folderOf(String path) {
		if (path == null)
			return null;
		int slash = path.lastIndexOf('/');
		// e.g. "Radio92167/radio_playlist_x" gives "Radio92167"; a path without '/' gives "".
		return slash >= 0 ? path.substring(0, slash) : "";
	}

	/**
	 * Whether the activity's track types (R.array.Radio92167_track_types) name a remote playlist
	 * that has to be expanded into streams.
	 */
	static boolean isExpandable(Context context) {
		for (String type : context.getResources().getStringArray(R.array.Radio92167_track_types)) {
			// valueOf throws IllegalArgumentException for a name that is not an AudioType.
			if (AudioItem.AudioType.valueOf(type) == AudioItem.AudioType.PLAYLIST)
				return true;
		}
		return false;
	}

	/**
	 * Playlists are shared by the activity and AudioService without locks, so they may only be
	 * touched on the main thread; throws IllegalStateException elsewhere.
	 */
	static void verify() {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Playlists are used on the main thread only");
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The item at index, or null when there is none. */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The URL of the item at index, or null when there is none. */
	String getUrl(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.url : null;
	}

	/** The current index, -1 when no track is current. */
	int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Makes index the current track; an index outside the list leaves no track current (-1).
	 * Choosing another track starts a new shuffle order from it.
	 */
	void setCurrentIndex(int index) {
		int newIndex = isValidIndex(index) ? index : -1;
		// Only a change of track drops the shuffle order; setting the same index keeps it.
		if (newIndex != currentIndex)
			shuffleOrder = null;
		currentIndex = newIndex;
	}

	/** The current track, or null when there is none. */
	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	boolean isCurrentIndex(int index) {
		// The -1 test stops "no current track" from matching when nothing is current.
		return index != -1 && index == currentIndex;
	}

	/** Whether the other playlist comes from the same source (same id). */
	boolean isSame(Playlist other) {
		// Two playlists whose ids are both null are never the same.
		return other != null && id != null && id.equals(other.id);
	}

	/**
	 * Moves to the track that plays next. With RepeatMode.ONE_TRACK an AUTOMATIC advance stays
	 * on the current track; at the end of the list (or of the shuffle order) it wraps round only
	 * with RepeatMode.ALL_TRACKS (a new shuffle order is made then). With no current track it goes
	 * to the first one.
	 *
	 * @return true when the current index now points at the track to play (possibly the same
	 *         one), false when there is none (empty list, or the end without repeat), in which
	 *         case the current index is unchanged
	 */
	boolean next(AdvanceType advanceType) {
		int size = items.size();
		if (size == 0)
			return false;
		// Only an AUTOMATIC advance repeats; a MANUAL skip moves on even in ONE_TRACK.
		if (advanceType == AdvanceType.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex))
			return true;
		if (shuffleMode == ShuffleMode.SHUFFLE) {
			List<Integer> order = getShuffleOrder();
			// With no current track, -1 is not in the order, so position is -1 and the first track
			// of the order plays next.
			int position = order.indexOf(currentIndex);
			// e.g. with 4 tracks the positions are 0 to 3; at position 3 the order is used up.
			if (position + 1 < size) {
				currentIndex = order.get(position + 1);
				return true;
			}
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			// A new round in a new order, not starting with the track just played
			shuffleOrder = newShuffleOrder(-1);
			// Moving the first entry to the end keeps the last track of one round from opening the
			// next; a single track has to repeat.
			if (size > 1 && shuffleOrder.get(0) == currentIndex)
				shuffleOrder.add(shuffleOrder.remove(0));
			currentIndex = shuffleOrder.get(0);
			return true;
		}
		// currentIndex -1 also passes this test (0 < size) and moves to the first track.
		if (currentIndex + 1 < size) {
			currentIndex = (currentIndex < 0 ? 0 : currentIndex + 1);
			return true;
		}
		if (repeatMode != RepeatMode.ALL_TRACKS)
			return false;
		currentIndex = 0;
		return true;
	}

	/**
	 * Moves to the track before the current one (in the shuffle order when shuffling); at the
	 * start it wraps round to the last track only with RepeatMode.ALL_TRACKS.
	 *
	 * @return true when the current index moved, false when there is no track before (empty
	 *         list, no current track, or the start without repeat), in which case the current
	 *         index is unchanged
	 */
	boolean previous() {
		int size = items.size();
		// Also covers the empty list, where no index is valid.
		if (!isValidIndex(currentIndex))
			return false;
		if (shuffleMode == ShuffleMode.SHUFFLE) {
			List<Integer> order = getShuffleOrder();
			int position = order.indexOf(currentIndex);
			if (position > 0) {
				currentIndex = order.get(position - 1);
				return true;
			}
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			// Wraps to the last entry of the existing shuffle order, which is kept rather than
			// reshuffled.
			currentIndex = order.get(size - 1);
			return true;
		}
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (repeatMode != RepeatMode.ALL_TRACKS)
			return false;
		currentIndex = size - 1;
		return true;
	}

	/**
	 * The shuffle order, made when there is none yet. The current track, if any, comes first so
	 * that the rest of the list follows it.
	 */
	private List<Integer> getShuffleOrder() {
		if (shuffleOrder == null)
			shuffleOrder = newShuffleOrder(currentIndex);
		return shuffleOrder;
	}

	/** A random order of all indexes, with first (when valid) at the front. */
	private List<Integer> newShuffleOrder(int first) {
		int size = items.size();
		List<Integer> order = new ArrayList<>(size);
		for (int i = 0; i < size; ++i)
			order.add(i);
		// The order is random on every call, so a dropped order is never rebuilt the same way.
		Collections.shuffle(order);
		if (isValidIndex(first)) {
			// Integer.valueOf selects remove(Object); remove(int) would remove by position
			// instead.
			order.remove(Integer.valueOf(first));
			order.add(0, first);
		}
		return order;
	}

	/**
	 * Both the activity's playlist builder (ctor (Context): path, items, modes, build()) and the
	 * playlist manager's expander (ctor (id, title): expand(...), getPlaylist(), cancel()).
	 */
	static class PlaylistExpander {

		/**
		 * One state for both uses: BUILDING/BUILT while the activity builds, PENDING/RUNNING/BUILT
		 * while the manager expands; CANCELLED stops either.
		 */
		enum BuilderState {
			PENDING, RUNNING, BUILDING, BUILT, CANCELLED
		}

		/**
		 * 15 s for connecting and for each read.
		 */
		private static final int TIMEOUT_MILLIS = 15000;

		/**
		 * volatile so that a cancel from another thread is seen by the expanding thread's
		 * isCancelled checks.
		 */
		volatile BuilderState state = BuilderState.PENDING;

		// Builder values
		String path;
		List<AudioItem> items;
		long buildTime;
		PlaylistSource sourceType;
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;
		String activityClassName;

		// Expander values
		String artist;
		String album;
		String artwork;
		String genre;

		private String id;
		private String title;
		private Playlist playlist;
		/**
		 * volatile so that cancel() on another thread sees the fetch in progress and can
		 * disconnect it.
		 */
		private volatile HttpURLConnection connection;

		/**
		 * A builder for an activity's playlist; the activity's title becomes the playlist's.
		 */
		PlaylistExpander(Context context) {
			// A context that is not an Activity leaves the title null.
			if (context instanceof Activity)
				title = String.valueOf(((Activity) context).getTitle());
		}

		/**
		 * An expander making the playlist with this id and title.
		 */
		PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * The playlist of the builder values: its id is the path.
		 */
		Playlist build() {
			Playlist built = new Playlist(path, title, items);
			built.shuffleMode = shuffleMode;
			built.repeatMode = repeatMode;
			return built;
		}

		/**
		 * Makes the playlist from the parallel track arrays (file, title, description, and type
		 * as an AudioType name). A PLAYLIST entry is fetched over HTTP and each stream it lists
		 * becomes a LIVE_STREAM item (titled from #EXTINF or TitleN= when given, else with the
		 * entry's title); other entries are kept as they are. Runs on the caller's thread.
		 * Afterwards getPlaylist() holds the playlist, or null when the arrays differ in length,
		 * a fetch failed or the expansion was cancelled.
		 *
		 * @return this expander
		 */
		PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
			// Cleared first, so a failed or cancelled run never leaves an earlier result behind.
			playlist = null;
			// A cancel made before the start leaves the state CANCELLED and the playlist null.
			if (!setState(BuilderState.RUNNING))
				return this;
			// Checked before any fetch; mismatched arrays end BUILT with a null playlist.
			if (files.length != titles.length || files.length != descriptions.length
					|| files.length != types.length) {
				setState(BuilderState.BUILT);
				return this;
			}
			List<AudioItem> expanded = new ArrayList<>();
			try {
				for (int i = 0; i < files.length; ++i) {
					// Tested between entries; a cancel during a fetch is caught by the disconnect
					// instead.
					if (isCancelled())
						return this;
					// valueOf throws IllegalArgumentException for a name that is not an AudioType;
					// only IOException is caught below.
					AudioItem.AudioType type = AudioItem.AudioType.valueOf(types[i]);
					if (type == AudioItem.AudioType.PLAYLIST)
						fetchStreams(files[i], titles[i], descriptions[i], expanded);
					else
						expanded.add(new AudioItem(files[i], titles[i], null, null, null,
								descriptions[i], type));
				}
			} catch (IOException e) {
				// A failed fetch fails the expansion; a cancel disconnects the running fetch,
				// which then fails here too.
				setState(BuilderState.BUILT);
				return this;
			}
			Playlist result = new Playlist(id, title, expanded);
			result.artist = artist;
			result.album = album;
			result.artwork = artwork;
			result.genre = genre;
			// setState fails after a cancel that came after the last entry, so a late cancel still
			// leaves getPlaylist() null.
			if (setState(BuilderState.BUILT))
				playlist = result;
			return this;
		}

		/** The expanded playlist, or null (see expand). */
		Playlist getPlaylist() {
			return playlist;
		}

		/** Stops the expansion, breaking off a running fetch. */
		void cancel() {
			// Sharing the lock with setState makes its check and set one step, so once CANCELLED
			// no later setState can replace it.
			synchronized (this) {
				state = BuilderState.CANCELLED;
			}
			// Read once into a local, because the fetching thread may clear the field in the
			// meantime.
			HttpURLConnection running = connection;
			if (running != null)
				running.disconnect();
		}

		boolean isCancelled() {
			return state == BuilderState.CANCELLED;
		}

		/** Sets the state unless cancelled; returns false when cancelled. */
		private synchronized boolean setState(BuilderState newState) {
			if (state == BuilderState.CANCELLED)
				return false;
			state = newState;
			return true;
		}

		/**
		 * Fetches a .pls or .m3u playlist and adds an item for each stream it lists.
		 */
		private void fetchStreams(String playlistUrl, String entryTitle, String description,
				List<AudioItem> out) throws IOException {
			URL base = new URL(playlistUrl);
			HttpURLConnection conn = (HttpURLConnection) base.openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			// Published before connecting, so a cancel from now on can disconnect it.
			connection = conn;
			List<String> lines = new ArrayList<>();
			try {
				// Catches a cancel that came before connection was set, which the disconnect in
				// cancel() could not reach.
				if (isCancelled())
					throw new IOException("Cancelled");
				// getResponseCode connects; any code but 200 fails the whole expansion.
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + code + " for " + playlistUrl);
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				try {
					String line;
					// The byte order mark is removed so it cannot hide a first line of
					// "[playlist]" or an "#EXTINF:" prefix.
					while ((line = reader.readLine()) != null)
						lines.add(line.replace("\uFEFF", "").trim());
				} finally {
					reader.close();
				}
			} finally {
				// Cleared before disconnecting, so cancel() no longer reaches a connection that is
				// done.
				connection = null;
				conn.disconnect();
			}

			// The first non-blank line decides the format; anything but "[playlist]" is read as
			// M3U.
			String first = "";
			for (String line : lines) {
				if (line.length() > 0) {
					first = line;
					break;
				}
			}
			if (first.equalsIgnoreCase("[playlist]")) {
				// PLS: FileN=url, TitleN=title
				Map<Integer, String> fileByNumber = new TreeMap<>();
				Map<Integer, String> titleByNumber = new TreeMap<>();
				for (String line : lines) {
					int equals = line.indexOf('=');
					if (equals < 0)
						continue;
					// Locale.ROOT makes "File1" and "FILE1" the same key on any device locale.
					String key = line.substring(0, equals).trim().toLowerCase(Locale.ROOT);
					String value = line.substring(equals + 1).trim();
					Map<Integer, String> target;
					String number;
					if (key.startsWith("file")) {
						target = fileByNumber;
						number = key.substring(4);
					} else if (key.startsWith("title")) {
						target = titleByNumber;
						number = key.substring(5);
					} else
						continue;
					try {
						// A repeated number keeps the last value given for it.
						target.put(Integer.valueOf(number), value);
					} catch (NumberFormatException e) {
						// Not a numbered entry
					}
				}
				// The TreeMap yields the streams in number order, e.g. File2 before File10,
				// whatever order the file lists them in.
				for (Map.Entry<Integer, String> file : fileByNumber.entrySet()) {
					// Null when there is no TitleN for this number; addStream then uses the
					// entry's title.
					String streamTitle = titleByNumber.get(file.getKey());
					addStream(base, file.getValue(), streamTitle, entryTitle, description, out);
				}
			} else {
				// M3U: optional #EXTINF:duration,title before each URL line
				String streamTitle = null;
				for (String line : lines) {
					if (line.length() == 0)
						continue;
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						// e.g. "#EXTINF:-1,Station" gives "Station"; a line without a comma gives
						// no title.
						streamTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
					} else if (!line.startsWith("#")) {
						addStream(base, line, streamTitle, entryTitle, description, out);
						streamTitle = null;
					}
				}
			}
		}

		private static void addStream(URL base, String location, String streamTitle, String entryTitle,
				String description, List<AudioItem> out) throws IOException {
			if (location.length() == 0)
				return;
			String url = new URL(base, location).toString();
			// An empty title given by the playlist also falls back to the entry's title.
			String itemTitle = (streamTitle != null && streamTitle.length() > 0) ? streamTitle : entryTitle;
			out.add(new AudioItem(url, itemTitle, null, null, null, description,
					AudioItem.AudioType.LIVE_STREAM));
		}
	}

	/**
	 * A playlist saved as JSON in the app's private files, with the time it was written.
	 */
	static class PlaylistFile {

		enum State {
			READING, WRITING, COMPLETED, FAILED, CANCELLED
		}

		/** Null until reading or writing starts. */
		volatile State state;
		/** When the file was written, in milliseconds since the epoch. */
		long timestamp;

		private final Playlist playlist;
		/** What read() found, for the Playlist constructor. */
		JSONObject json;
		List<AudioItem> items;

		/** A file to read. */
		PlaylistFile() {
			playlist = null;
		}

		/** A file to write the playlist to. */
		PlaylistFile(Playlist playlist) {
			this.playlist = playlist;
		}

		boolean isCancelled() {
			return state == State.CANCELLED;
		}

		/**
		 * Reads the named file from the app's private files. Ends COMPLETED, or FAILED when the
		 * content is not a saved playlist, or CANCELLED when cancelled meanwhile.
		 *
		 * @throws java.io.FileNotFoundException when there is no such file
		 * @throws IOException when reading fails
		 */
		void read(Context context, String filename) throws IOException {
			state = State.READING;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// A missing file throws here, before the try, so the state stays READING.
			InputStream in = context.openFileInput(filename);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					// Returns without parsing; the state stays CANCELLED.
					if (isCancelled())
						return;
					bytes.write(buffer, 0, count);
				}
			} catch (IOException e) {
				state = State.FAILED;
				throw e;
			} finally {
				in.close();
			}
			try {
				// The whole file is held in memory before it is parsed.
				JSONObject object = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				JSONArray array = object.getJSONArray("items");
				List<AudioItem> list = new ArrayList<>(array.length());
				for (int i = 0; i < array.length(); ++i) {
					JSONObject item = array.getJSONObject(i);
					String type = item.optString("type", null);
					list.add(new AudioItem(item.optString("url", null), item.optString("title", null),
							item.optString("album", null), item.optString("artist", null),
							item.optString("year", null), item.optString("description", null),
							type != null ? AudioItem.AudioType.valueOf(type) : null));
				}
				// json and items are set only after everything has parsed, so FAILED leaves them
				// as they were.
				timestamp = object.getLong("timestamp");
				json = object;
				items = list;
			} catch (JSONException | IllegalArgumentException e) {
				state = State.FAILED;
				return;
			}
			// A cancel during parsing leaves CANCELLED rather than COMPLETED.
			if (!isCancelled())
				state = State.COMPLETED;
		}

		/**
		 * Writes the playlist as UTF-8 JSON stamped with the current time.
		 */
		void write(DataOutputStream out) throws IOException {
			// Stamped before the JSON is built, and kept in the field even if writing fails.
			timestamp = System.currentTimeMillis();
			try {
				JSONObject object = new JSONObject();
				object.put("timestamp", timestamp);
				object.put("id", playlist.id);
				object.put("title", playlist.title);
				// put with a null value leaves the key out, and read() gets null back for it from
				// optString.
				object.put("artist", playlist.artist);
				object.put("album", playlist.album);
				object.put("artwork", playlist.artwork);
				object.put("genre", playlist.genre);
				JSONArray array = new JSONArray();
				for (AudioItem item : playlist.items) {
					JSONObject entry = new JSONObject();
					entry.put("url", item.url);
					entry.put("title", item.title);
					entry.put("album", item.album);
					entry.put("artist", item.artist);
					entry.put("year", item.year);
					entry.put("description", item.description);
					entry.put("type", item.type != null ? item.type.name() : null);
					array.put(entry);
				}
				object.put("items", array);
				// Nothing here flushes or closes out; that is up to the caller.
				out.write(object.toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				// Wrapped so callers deal with IOException only.
				throw new IOException(e);
			}
		}
	}
}
