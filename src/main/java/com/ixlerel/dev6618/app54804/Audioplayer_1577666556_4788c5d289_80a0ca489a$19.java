/*
 * Removes dialog 3 and shows a long toast saying the track information could not be obtained.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1577666556_4788c5d289_80a0ca489a$19 implements Runnable {
	final Audioplayer_1577666556_4788c5d289_80a0ca489a this$0;

	Audioplayer_1577666556_4788c5d289_80a0ca489a$19(final Audioplayer_1577666556_4788c5d289_80a0ca489a outer) {
		this.this$0 = outer;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
