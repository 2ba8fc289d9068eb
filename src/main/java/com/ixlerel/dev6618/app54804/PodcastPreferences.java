/*
 * A single static reader over a private preferences file.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;

/**
 * The player settings the screens read when they start.
 */
public final class PodcastPreferences {

	private static final String PREFS_NAME = "com.ixlerel.dev6618.app54804.PodcastPreferences";

	private PodcastPreferences() {
	}

	public static PlayerType getPlayerType(Context context) {
		// With no stored value the player type is STREAM; a stored name that matches no PlayerType
		// makes valueOf throw IllegalArgumentException.
		return PlayerType.valueOf(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString("playerType", PlayerType.STREAM.name()));
	}
}
