package com.mivorio.dev137436.app458906;

final class Radio92167$17 implements Runnable {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167$17(Radio92167 paramradio,
			AudioItem paramAudioItem) {
		this.radio = paramradio;
		this.item = paramAudioItem;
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
