package com.ixlerel.dev6618.app54804;

import android.util.Log;

/**
 * The screens' and ads' events. The app has no analytics account, so an event is written to the
 * log only.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + (label != null ? " / " + label : ""));
    }
}
