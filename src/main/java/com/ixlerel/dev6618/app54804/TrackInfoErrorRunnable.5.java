/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer;

    TrackInfoErrorRunnable(Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
}
