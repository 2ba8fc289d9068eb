/*
 * Runnable that closes dialog 3 on the player and shows a long toast saying the track info could
 * not be got.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class AudioPlayerTrackInfoErrorRunnable implements Runnable
{
	final AudioPlayer audioPlayer;

	AudioPlayerTrackInfoErrorRunnable(AudioPlayer audioPlayer)
	{
		this.audioPlayer = audioPlayer;
	}

	@Override
	public final void run()
	{
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
