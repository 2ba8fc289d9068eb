/*
 * Resets the player's track-info fields to the item's title and description with the other fields
 * blank, rebuilds the text, marks the info as changed and shows dialog 2; beforehand it removes
 * dialog 3 and stops any track-info lookup.
 */
package com.ixlerel.dev6618.app54804;

final class ShowTrackInfoRunnable implements java.lang.Runnable
{
	private final AudioItem item;
	private final Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player;
	
	ShowTrackInfoRunnable(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		player.removeDialog(3);
		player.stopTrackInfoLookup();
		player.refreshTrackInfoDialog();
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		player.updateTrackInfoText();
		player.infoChanged = true;
		player.showDialog(2);
	}
}
