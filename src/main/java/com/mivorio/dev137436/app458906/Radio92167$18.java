package com.mivorio.dev137436.app458906;

import android.widget.Toast;

final class Radio92167$18 implements Runnable {
	final Radio92167 radio;

	Radio92167$18(Radio92167 paramradio) {
		this.radio = paramradio;
	}

	@Override
	public final void run() {
		// Closes the dialog before the failure toast.
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
