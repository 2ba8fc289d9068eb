/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the context.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578092983_33d6285fcb_e92942e809$19 implements java.lang.Runnable {
	final Audioplayer_1578092983_33d6285fcb_e92942e809 player;
	Audioplayer_1578092983_33d6285fcb_e92942e809$19(Audioplayer_1578092983_33d6285fcb_e92942e809 player) {
		this.player = player;
	}
	@Override
	 public final void run() {
            player.removeDialog(3);
            Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
	}
}
