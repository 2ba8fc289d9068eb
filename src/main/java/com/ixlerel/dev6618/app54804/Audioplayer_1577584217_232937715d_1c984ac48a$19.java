/*
 * Runnable bound to the player that closes dialog 3 and shows the unable_to_get_track_info string
 * as a long Toast, using the player as the Toast's context.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1577584217_232937715d_1c984ac48a$19
implements Runnable {
    final Audioplayer_1577584217_232937715d_1c984ac48a this$0;

    Audioplayer_1577584217_232937715d_1c984ac48a$19(Audioplayer_1577584217_232937715d_1c984ac48a audioplayer_1577584217_232937715d_1c984ac48a) {
        this.this$0 = audioplayer_1577584217_232937715d_1c984ac48a;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
