/*
 * Both branches truncate to whole seconds and print ASCII digits whatever the device locale.
 */
package com.ixlerel.dev6618.app54804;

import java.util.Locale;

/**
 * Formats a track time given in milliseconds as m:ss, or h:mm:ss from an hour on.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	public static String format(int millis) {
		// Negative times show as 0:00. 3,725,000 ms is 3725 s, which gives 1:02:05, and 65,432 ms
		// gives 1:05.
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
