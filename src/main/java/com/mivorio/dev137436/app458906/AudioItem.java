package com.mivorio.dev137436.app458906;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

/**
 * One track of a playlist: a stream URL, or a path relative to the playlist folder in the assets.
 * Put in intents (SetRingtoneService, AudioService broadcasts) and saved instance state, so it
 * is Parcelable.
 */
public class AudioItem implements Parcelable {

	/**
	 * The kinds of entry in R.array.Radio92167_track_types; the names are the resource strings.
	 */
	public enum AudioType {
		/** A stream to play directly. */
		LIVE_STREAM,
		/** A remote .m3u/.pls playlist, expanded into the streams it lists. */
		PLAYLIST;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}
	}

	/**
	 * Collects an item's values; file is the URL or asset path.
	 */
	public static class AudioItemBuilder {
		String file;
		String title;
		String description;
		AudioType type;

		public AudioItem build() {
			// Album, artist and year are always null from the builder.
			return new AudioItem(file, title, null, null, null, description, type);
		}
	}

	final String url;
	final String title;
	final String album;
	final String artist;
	final String year;
	final String description;
	final AudioType type;

	AudioItem(String url, String title, String album, String artist, String year,
			String description, AudioType type) {
		this.url = url;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.year = year;
		this.description = description;
		this.type = type;
	}

	/**
	 * An item standing for "no track": every field is null.
	 */
	static AudioItem empty() {
		return new AudioItem(null, null, null, null, null, null, null);
	}

	/**
	 * The last path segment of a URL or path, without query or fragment; "a.mp3" for
	 * "http://host/dir/a.mp3?x=1".
	 */
	static String getFileName(String url) {
		// url must not be null. The query is cut before the fragment, and a path ending in "/"
		// gives "".
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0)
			path = path.substring(0, end);
		end = path.indexOf('#');
		if (end >= 0)
			path = path.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Whether two items stand for the same track: both present with the same URL (letter case
	 * ignored, as URLs are compared elsewhere).
	 */
	static boolean matches(AudioItem a, AudioItem b) {
		// A null URL on either side never matches, so two empty items do not match each other.
		return a != null && b != null && a.url != null && a.url.equalsIgnoreCase(b.url);
	}

	/**
	 * Whether the URL is an http or https link.
	 */
	boolean isWebLink() {
		if (url == null)
			return false;
		// Locale.ROOT keeps lowercasing independent of the device language. Under a Turkish
		// locale, for example, "HTTP" would not lowercase to "http".
		String lower = url.toLowerCase(Locale.ROOT);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Whether the URL is a path relative to the playlist folder in the app's assets (no URL
	 * scheme), as Radio92167 opens it with getAssets().openFd(folder + "/" + url).
	 */
	boolean isAsset() {
		// Any colon counts as a scheme, so "a:b.mp3" is not an asset. An empty URL is neither an
		// asset nor a web link.
		return url != null && url.length() > 0 && !url.contains(":");
	}

	/**
	 * Whether the file can be fetched into the cache: only web links can.
	 */
	boolean isDownloadable() {
		return isWebLink();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AudioItem))
			return false;
		AudioItem other = (AudioItem) o;
		// Unlike matches, this compares every field. AudioService uses it to decide whether a
		// tapped item is the loaded one.
		return Objects.equals(url, other.url) && Objects.equals(title, other.title)
				&& Objects.equals(album, other.album) && Objects.equals(artist, other.artist)
				&& Objects.equals(year, other.year) && Objects.equals(description, other.description)
				&& type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(url, title, album, artist, year, description, type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeString(title);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		out.writeString(description);
		// The type is written by name, and null stays null. The creator must read the same seven
		// strings in this order.
		out.writeString(type != null ? type.name() : null);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String url = in.readString();
			String title = in.readString();
			String album = in.readString();
			String artist = in.readString();
			String year = in.readString();
			String description = in.readString();
			String type = in.readString();
			return new AudioItem(url, title, album, artist, year, description,
					type != null ? AudioType.valueOf(type) : null);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
