package com.mivorio.dev137436.app458906;

final class Radio92167$16 implements TrackInfoCallback {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167$16(Radio92167 paramradio,
			AudioItem paramAudioItem) {
		this.radio = paramradio;
		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata paramTrackMetadata) {
		this.radio.removeDialog(3);
		Radio92167.access$4900(this.radio);
		this.radio.infoItemName = this.item.name;
		// Null metadata leaves empty title, artist and album, so the dialog still opens.
		if (paramTrackMetadata != null) {
			this.radio.infoTitle = paramTrackMetadata.title;
			this.radio.infoArtist = paramTrackMetadata.artist;
			this.radio.infoAlbum = paramTrackMetadata.album;
		} else {
			this.radio.infoTitle = "";
			this.radio.infoArtist = "";
			this.radio.infoAlbum = "";
		}
		this.radio.infoDetails = "";
		this.radio.infoItemDescription = this.item.description;
		Radio92167.access$4700(this.radio);
		// Set before the dialog opens so that it sees ready info.
		this.radio.trackInfoReady = true;
		Radio92167.access$5100(this.radio);
		this.radio.showDialog(2);
	}
}
