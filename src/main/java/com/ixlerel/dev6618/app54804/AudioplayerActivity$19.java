/*
 * Closes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final /* synthetic */ AudioplayerActivity outer;

    AudioplayerActivity$19(AudioplayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
