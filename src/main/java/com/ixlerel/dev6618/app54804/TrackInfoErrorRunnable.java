/*
 * Closes dialog 3 and shows the unable-to-get-track-info message as a long toast on the activity.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity owner;

    TrackInfoErrorRunnable(AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
