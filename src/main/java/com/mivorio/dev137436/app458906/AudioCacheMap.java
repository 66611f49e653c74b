package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.mivorio.dev137436.app458906.CacheItem.Status;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache held in memory: source URI to CacheItem. It is parcelled whole, to pass it to
 * AudioCacheSaver and back from AudioCacheLoader, which keep it in a file. The listener is not
 * parcelled. Methods are synchronized: the cache is read and written from background tasks too.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	/** A shared map holding nothing; not to be written into. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * This reads exactly what writeToParcel writes, in the same order: the count, then for each
	 * entry the URI, complete as an int, the status name, path, priority and position. Change both
	 * sides together. A changed layout cannot read files saved with the old one.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			// A map read from a parcel has no listener until setListener is called.
			AudioCacheMap map = new AudioCacheMap();
			int count = in.readInt();
			for (int i = 0; i < count; ++i) {
				String uri = in.readString();
				CacheItem item = new CacheItem();
				item.complete = in.readInt() != 0;
				// Status is stored by name. Renaming a constant makes valueOf throw
				// IllegalArgumentException for saved entries.
				item.status = Status.valueOf(in.readString());
				item.path = in.readString();
				item.priority = in.readInt();
				item.position = in.readInt();
				map.items.put(uri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	// the item for the URI, added when not held yet
	private CacheItem obtain(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown URI gets CacheItem.empty(), not null, and is not added to the map.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCachePath() {
		// The app's cache directory on external storage, or the internal one when that storage is
		// not available.
		Context context = Connectivity.getContext();
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getPath();
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setPriority(String uri, int priority) {
		obtain(uri).priority = priority;
	}

	@Override
	public void setItem(String uri, int priority, Status status) {
		// Priority and status are set in two separate locked steps. Another thread can change the
		// item between them.
		synchronized (this) {
			obtain(uri).priority = priority;
		}
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, Status status) {
		CacheListener toTell = null;
		synchronized (this) {
			CacheItem item = obtain(uri);
			// The listener is told only when the status actually changes. Setting the same status
			// twice notifies once.
			if (item.status != status) {
				item.status = status;
				toTell = listener;
			}
		}
		// told outside the lock: the listener may call back into the cache
		if (toTell != null)
			toTell.onStatusChanged(uri, status);
	}

	@Override
	public synchronized void setPath(String uri, String path) {
		obtain(uri).path = path;
	}

	@Override
	public synchronized void setComplete(String uri, boolean isComplete) {
		obtain(uri).complete = isComplete;
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isDownloaded(String uri) {
		CacheItem item = items.get(uri);
		return item != null && item.complete;
	}

	@Override
	public synchronized Status getStatus(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item.status : Status.NONE;
	}

	@Override
	public synchronized String getPath(String uri) {
		CacheItem item = items.get(uri);
		// An unknown URI gives "", but a known item whose path was never set gives null.
		return item != null ? item.path : "";
	}

	@Override
	public String getTempPath(String uri) {
		// The temporary file sits next to the final one, under the same name plus ".tmp".
		return createPath(uri) + ".tmp";
	}

	@Override
	public String createPath(String uri) {
		// The URI's hash keeps files of different URIs with the same file name apart.
		String name = Integer.toHexString(uri.hashCode()) + "-"
				+ URLUtil.guessFileName(uri, null, null);
		return new File(getCachePath(), name).getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Synchronized so the count written first matches the entries that follow.
	 */
	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeInt(item.complete ? 1 : 0);
			out.writeString(item.status.name());
			out.writeString(item.path);
			out.writeInt(item.priority);
			out.writeInt(item.position);
		}
	}
}
