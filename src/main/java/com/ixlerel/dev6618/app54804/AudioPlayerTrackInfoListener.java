/*
 * Handles track info arriving for one item: closes dialog 3, clears the player's track fields and
 * refills them from the item and the info, refreshes the views, then flags the info as detected,
 * resets state and opens dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class AudioPlayerTrackInfoListener implements TrackInfoListener
{
	final AudioPlayer audioPlayer;
	final AudioItem item;

	AudioPlayerTrackInfoListener(AudioPlayer audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		audioPlayer.removeDialog(3);
		AudioPlayer.clearTrackInfo(audioPlayer);
		audioPlayer.itemTitle = item.title;
		// A null result still counts as detected; the three fields get empty strings instead of
		// null.
		if (trackInfo != null)
		{
			audioPlayer.trackInfoName = trackInfo.name;
			audioPlayer.trackInfoGenre = trackInfo.genre;
			audioPlayer.trackInfoDescription = trackInfo.description;
		}
		else
		{
			audioPlayer.trackInfoName = "";
			audioPlayer.trackInfoGenre = "";
			audioPlayer.trackInfoDescription = "";
		}
		audioPlayer.streamTitle = "";
		audioPlayer.itemUrl = item.url;
		AudioPlayer.updateViews(audioPlayer);
		
		// The flag is set only after the views are refreshed, and resetState runs after the flag
		// here.
		audioPlayer.trackInfoDetected = true;
		AudioPlayer.resetState(audioPlayer);
		
		audioPlayer.showDialog(2);
	}
}
