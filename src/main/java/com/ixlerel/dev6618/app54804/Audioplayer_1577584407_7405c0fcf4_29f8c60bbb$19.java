/*
 * Closes dialog 3 and shows a long toast built from the unable_to_get_track_info string resource,
 * with the owner as context.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$19 implements Runnable {

    final Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner;

    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$19(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
