/*
 * Runs when track info cannot be shown: removes dialog 3 and shows a long toast with
 * unable_to_get_track_info.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer;

    TrackInfoErrorRunnable(Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
