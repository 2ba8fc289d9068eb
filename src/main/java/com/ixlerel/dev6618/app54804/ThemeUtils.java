package com.ixlerel.dev6618.app54804;

import android.content.Context;

/**
 * Theme and screen lookups shared by the screens and widgets.
 */
public final class ThemeUtils {

	private ThemeUtils() {
	}

	/** Grids adapt their column count on screens at least 600dp wide (tablets). */
	static boolean useAdaptiveColumns(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** The width, in pixels, that a grid's default column count is laid out for: a 360dp phone. */
	static int getReferenceWidth(Context context) {
		return (int) (360 * context.getResources().getDisplayMetrics().density);
	}
}
