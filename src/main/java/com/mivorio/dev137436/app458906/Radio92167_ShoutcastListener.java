package com.mivorio.dev137436.app458906;

/**
 * Passes a station's Shoutcast info for the item on to Radio92167.
 */
final class Radio92167_ShoutcastListener implements ShoutcastInfoTask.Listener {
	final Radio92167 radio;
	final AudioItem item;

	Radio92167_ShoutcastListener(Radio92167 radio,
			AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Also called with TrackInfo.empty() after onStatus has reported a failure.
		this.radio.showTrackInfo(this.item, trackInfo);
	}

	@Override
	public final void onStatus(String url, int status) {
		// Keep the failed stream URL for a bad or missing page, so it is not asked again
		switch (status) {
		// Only these two codes store the URL; other statuses are ignored.
		case ShoutcastInfoTask.STATUS_BAD_PAGE:
		case ShoutcastInfoTask.STATUS_NO_PAGE:
				this.radio.lastBadHtml = url;
				break;
		default:
				break;
		}
	}
}
