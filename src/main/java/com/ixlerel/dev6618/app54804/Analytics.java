/*
 * Turns each usage event into one info-level log line, with category, action and label joined by "
 * / "; a null part prints as "null".
 */
package com.ixlerel.dev6618.app54804;

import android.util.Log;

/**
 * The screens' usage events. The app has no analytics service: each event is written to the log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
