/*
 * Runnable for a failed track-info lookup: it removes dialog 3 on the Radio92167 activity and
 * shows a long toast.
 */
package com.mivorio.dev137436.app458906;

import android.widget.Toast;

final class Radio92167_TrackInfoError implements Runnable {
	final Radio92167 radio;

	Radio92167_TrackInfoError(Radio92167 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
