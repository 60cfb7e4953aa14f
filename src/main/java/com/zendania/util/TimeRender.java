/*
 * Formats a second count as a zero-padded clock string, with an hour field only when needed.
 */
package com.zendania.util;

import java.util.Locale;

/**
 * Renders a call duration.
 */
public class TimeRender {

	/** "mm:ss", or "hh:mm:ss" from one hour on; 3725 gives "01:02:05". */
	public static String formatTime(long seconds) {
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0) {
			// Locale.US keeps the digits ASCII.
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
}
