/*
 * Closes dialog 3 and shows the player's unable_to_get_track_info message as a long toast.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1577666240_41164b1d35_703d4f4605$19 implements Runnable {
    final Audioplayer_1577666240_41164b1d35_703d4f4605 audioplayer;

    Audioplayer_1577666240_41164b1d35_703d4f4605$19(Audioplayer_1577666240_41164b1d35_703d4f4605 _this) {
        audioplayer = _this;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
