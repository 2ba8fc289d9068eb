package com.ixlerel.dev6618.app54804;

import android.content.Context;

/**
 * Looks up the app's own identity: its name.
 */
public final class AppIdResolver {

	private AppIdResolver() {
	}

	/** The resource id of the app's name. */
	public static int getAppId(Context context) {
		return context.getApplicationInfo().labelRes;
	}

	public static String getAppName(Context context, int appId) {
		return context.getString(appId);
	}
}
