/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578093427_16566c86f6_595be8f9f6$19 implements Runnable {
	final Audioplayer_1578093427_16566c86f6_595be8f9f6 owner;

	Audioplayer_1578093427_16566c86f6_595be8f9f6$19(Audioplayer_1578093427_16566c86f6_595be8f9f6 audioplayer) {
		super();
		owner = audioplayer;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
