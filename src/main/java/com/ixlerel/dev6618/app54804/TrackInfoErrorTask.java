package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

/**
 * This implementation of the {@link Runnable} interface removes
 * dialog 3 and shows a toast telling that the track info could not be fetched.
 */
final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1578073251_08cffa7b78_cd89510dcb player;

    TrackInfoErrorTask(Audioplayer_1578073251_08cffa7b78_cd89510dcb audioplayer) {
        super();
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
