/*
 * Removes dialog 3 on the owner and shows a long toast saying track info could not be got, with
 * the owner serving as the toast's context.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner;

	TrackInfoErrorRunnable(Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(
				owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
}
