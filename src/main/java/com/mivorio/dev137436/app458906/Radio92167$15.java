package com.mivorio.dev137436.app458906;

final class Radio92167$15 implements ShoutcastInfoTask.Listener {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167$15(Radio92167 paramradio,
			AudioItem paramAudioItem) {
		this.radio = paramradio;
		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		this.radio.showTrackInfo(this.item, paramTrackInfo);
	}

	@Override
	public final void onStatus(String paramString, int paramInt) {
		// Keep the failed stream URL for the result codes -3 and -1, so it is not asked again
		switch (paramInt) {
		// Only codes -3 and -1 store the URL; other statuses are ignored.
		case -3:
		case -1:
				this.radio.lastBadHtml = paramString;
				break;
		default:
				break;
		}
	}
}
