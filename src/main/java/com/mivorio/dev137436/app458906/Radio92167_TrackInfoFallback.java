/*
 * Runnable that opens dialog 2 using only the audio item's own title and description, with year,
 * artist, album and shoutcast set to empty strings; it also clears the pending lookup and track
 * and removes dialog 3.
 */
package com.mivorio.dev137436.app458906;

final class Radio92167_TrackInfoFallback implements Runnable {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167_TrackInfoFallback(Radio92167 radio,
			AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;
		this.radio.pendingTrack = null;
		this.radio.trackInfoTitle = this.item.title;
		this.radio.trackInfoYear = "";
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.description;
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
