/*
 * Static helpers that read values from a context's theme or configuration. Each reads from the
 * context it is given, so a wrapper from getThemedContext reads its overlaid theme.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Theme and screen lookups shared by the screens and widgets.
 */
public final class ThemeUtils {

	private ThemeUtils() {
	}

	/** The resource id a theme attribute points at, or 0. */
	static int resolveResourceId(Context context, int attr) {
		TypedValue value = new TypedValue();
		// resolveAttribute follows references to the final resource, and a missing attribute gives
		// 0 rather than an exception.
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	/** The colour a theme attribute gives. */
	static int resolveColor(Context context, int attr) {
		TypedArray array = context.obtainStyledAttributes(new int[]{attr});
		// A colour the theme does not set reads as 0. The array is recycled because TypedArrays
		// are pooled.
		int color = array.getColor(0, 0);
		array.recycle();
		return color;
	}

	/** The context with the given theme laid over the context's own. */
	static Context getThemedContext(Context context, int themeResId) {
		return new ContextThemeWrapper(context, themeResId);
	}

	/** The primary text colour of a (themed) context. */
	static int getTextColor(Context context) {
		return resolveColor(context, android.R.attr.textColorPrimary);
	}

	/** The secondary text colour of a (themed) context; the primary colour given when it has none. */
	static int getSecondaryColor(Context context, int primaryColor) {
		int color = resolveColor(context, android.R.attr.textColorSecondary);
		// 0 counts as missing, so a secondary colour that really is fully transparent black also
		// falls back to the primary.
		return color != 0 ? color : primaryColor;
	}

	/** Grids adapt their column count on screens at least 600dp wide (tablets). */
	static boolean useAdaptiveColumns(Context context) {
		// The smallest width does not change on rotation, so a device gets the same answer in both
		// orientations.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** The width, in pixels, that a grid's default column count is laid out for: a 360dp phone. */
	static int getReferenceWidth(Context context) {
		// The cast truncates: density 3.0 gives 1080 pixels, and 1.33 gives 478.
		return (int) (360 * context.getResources().getDisplayMetrics().density);
	}
}
