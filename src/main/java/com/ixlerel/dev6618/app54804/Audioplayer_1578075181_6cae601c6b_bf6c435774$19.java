/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, changing none of
 * the owner's fields.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578075181_6cae601c6b_bf6c435774$19 implements Runnable {
    final Audioplayer_1578075181_6cae601c6b_bf6c435774 owner;

    Audioplayer_1578075181_6cae601c6b_bf6c435774$19(Audioplayer_1578075181_6cae601c6b_bf6c435774 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
