/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578071013_6e9652bf34_7a835244a0$19 implements Runnable {
    Audioplayer_1578071013_6e9652bf34_7a835244a0$19(final Audioplayer_1578071013_6e9652bf34_7a835244a0 this$0) {
        super();
        this.outer = this$0;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1578071013_6e9652bf34_7a835244a0 outer;
}
