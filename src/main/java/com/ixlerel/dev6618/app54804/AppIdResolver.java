/*
 * Reads identifiers from the app's own package data: the label resource used as the app id, the
 * string it names, and the theme an activity runs under.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Resolves the resource ids the screens read from the app's own package.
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

    /** The theme an activity runs with: its own theme, else the app's. */
    static int resolveThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                // getThemeResource already falls back to the application theme when the activity
                // declares none. The fallback below is therefore reached only when the lookup
                // fails or the context is not an Activity.
                return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // not declared: the app's theme
            }
        }
        return context.getApplicationInfo().theme;
    }
}
