/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the owner
 * as the context.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1577664572_9c98e7df79_ad86244142$19 implements Runnable {
    final Audioplayer_1577664572_9c98e7df79_ad86244142 owner;

    Audioplayer_1577664572_9c98e7df79_ad86244142$19(final Audioplayer_1577664572_9c98e7df79_ad86244142 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
