/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; as a Runnable it
 * can be posted to run later.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

    final AudioplayerActivity activity;

    TrackInfoErrorToast(final AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
