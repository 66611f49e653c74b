package com.mivorio.dev137436.app458906;

import java.util.Locale;

public final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on. For example, 0
	 * gives "0:00", 65000 gives "1:05" and 3725000 gives "1:02:05".
	 */
	public static String format(int milliseconds) {
		// Integer division drops leftover milliseconds, so 1999 gives "0:01". Hours never wrap:
		// 90000000 gives "25:00:00".
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds %= 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
