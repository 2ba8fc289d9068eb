/*
 * Receives a loaded TrackInfo and copies it into the player's info fields, taking the title and
 * description from the item and clearing the comment, then rebuilds the text, marks it changed,
 * refreshes the dialog and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoLoadedCallback implements TrackInfoCallback
{
	private final AudioItem item;
	private final Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player;
	
	TrackInfoLoadedCallback(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		player.removeDialog(3);
		player.stopTrackInfoLookup();
		player.infoTitle = item.title;
		// A null info still shows the dialog, with artist, album and year left blank.
		if (info != null)
		{
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoYear = info.year;
		}
		else
		{
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoDescription = item.description;
		player.updateTrackInfoText();
		player.infoChanged = true;
		player.refreshTrackInfoDialog();
		player.showDialog(2);
	}
}
