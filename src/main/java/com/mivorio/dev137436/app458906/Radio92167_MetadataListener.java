/*
 * Receives metadata for an audio item and fills the Radio92167 track-info fields, preferring
 * non-empty metadata over the item's own title and description. It clears the pending lookup,
 * removes dialog 3, then shows dialog 2 with these values.
 */
package com.mivorio.dev137436.app458906;

final class Radio92167_MetadataListener implements MetadataListener {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167_MetadataListener(Radio92167 radio,
			AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(String title, String artist, String album, String year,
			String description) {
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.title;
		// Null metadata leaves the item's title and description and no artist, album or year,
		// so the dialog still opens.
		if (title != null && title.length() > 0)
			this.radio.trackInfoTitle = title;
		this.radio.trackInfoArtist = artist;
		this.radio.trackInfoAlbum = album;
		this.radio.trackInfoYear = year;
		// Shoutcast text is cleared and the stored scroll position reset to 0 for each new result.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = description != null && description.length() > 0
				? description : this.item.description;
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.pendingTrack = null;
		this.radio.showDialog(2);
	}
}
