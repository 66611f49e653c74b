package com.mivorio.dev137436.app458906;

final class Radio92167$15 implements TrackListener.Callback {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167$15(Radio92167 paramradio,
			AudioItem paramAudioItem) {
		this.radio = paramradio;
		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		Radio92167.access$2800(this.radio, this.item, paramTrackInfo);
	}

	@Override
	public final void onStatus(String paramString, int paramInt) {
		// Keep the message for the result codes -3 and -1
		switch (paramInt) {
		// Only codes -3 and -1 store the message; other statuses are ignored.
		case -3:
		case -1:
				this.radio.trackInfoError = paramString;
				break;
		default:
				break;
		}
	}
}
