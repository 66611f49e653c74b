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
		Radio92167.access$4900(this.radio);
		Radio92167.access$5100(this.radio);
		this.radio.infoItemName = this.item.name;
		this.radio.infoTitle = "";
		this.radio.infoArtist = "";
		this.radio.infoAlbum = "";
		this.radio.infoDetails = "";
		this.radio.infoItemDescription = this.item.description;
		Radio92167.access$4700(this.radio);
		this.radio.trackInfoReady = true;
		this.radio.showDialog(2);
	}
}
