package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Resolves the resource ids the screens read from the app's own package.
 */
final class AppIdResolver {

	private AppIdResolver() {
	}

	/** The theme an activity runs with: its own theme, else the app's. */
	static int resolveThemeId(Context context) {
		if (context instanceof Activity) {
			try {
				return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
				// not declared: the app's theme
			}
		}
		return context.getApplicationInfo().theme;
	}
}
