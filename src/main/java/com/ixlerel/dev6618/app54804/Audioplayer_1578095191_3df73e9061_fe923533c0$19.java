/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578095191_3df73e9061_fe923533c0$19 implements java.lang.Runnable {
    final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer;

    Audioplayer_1578095191_3df73e9061_fe923533c0$19(final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
        return;
    }
}
