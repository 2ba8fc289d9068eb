/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1577665782_eb8d47b25d_bf92368414$19 implements Runnable {
	final Audioplayer_1577665782_eb8d47b25d_bf92368414 owner;

	Audioplayer_1577665782_eb8d47b25d_bf92368414$19(
			Audioplayer_1577665782_eb8d47b25d_bf92368414 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
