/*
 * Runnable that shows one item with no track info: it closes dialog 3, clears and resets the
 * player, fills in only title and URL, refreshes views, flags info as detected and opens dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class AudioPlayerTrackInfoRunnable implements Runnable
{
	final AudioPlayer audioPlayer;
	final AudioItem item;

	AudioPlayerTrackInfoRunnable(AudioPlayer audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audioPlayer.removeDialog(3);
		AudioPlayer.clearTrackInfo(audioPlayer);
		// Unlike the listener, resetState runs here before any field is set and before the flag
		// becomes true.
		AudioPlayer.resetState(audioPlayer);
		audioPlayer.itemTitle = item.title;
		audioPlayer.trackInfoName = "";
		audioPlayer.trackInfoGenre = "";
		audioPlayer.trackInfoDescription = "";
		audioPlayer.streamTitle = "";
		audioPlayer.itemUrl = item.url;
		AudioPlayer.updateViews(audioPlayer);
		audioPlayer.trackInfoDetected = true;
		audioPlayer.showDialog(2);
	}
}
