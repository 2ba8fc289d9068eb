/*
 * Removes dialog 3 from the player and shows the player a long toast with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	private final Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player;
	
	TrackInfoErrorRunnable(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.removeDialog(3);
		Toast errorToast = Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		errorToast.show();
	}
}
