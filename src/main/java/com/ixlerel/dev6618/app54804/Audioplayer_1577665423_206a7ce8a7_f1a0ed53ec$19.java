package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying track info
 * could not be retrieved.
 */
final class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$19 implements Runnable {
	final Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec this$0;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$19(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec activity) {
		this.this$0 = activity;
	}
}
