/*
 * Track-info callback that removes dialog 3, fills the player's track-info fields from the
 * captured item and the given TrackInfo, refreshes the views and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578092983_33d6285fcb_e92942e809$17 implements TrackInfoCallback {
	final Audioplayer_1578092983_33d6285fcb_e92942e809 player;
	final AudioItem item;
	Audioplayer_1578092983_33d6285fcb_e92942e809$17(Audioplayer_1578092983_33d6285fcb_e92942e809 player, AudioItem audioItem) {
		this.player = player;
		item = audioItem;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
				player.removeDialog(3);
				Audioplayer_1578092983_33d6285fcb_e92942e809.clearTrackInfo(player);
	        player.trackInfoTitle = item.title;
				// A null TrackInfo leaves artist, album and year as empty strings, while title and
				// description still come from the item.
				if (info != null) {
					player.trackInfoArtist = info.artist;
					player.trackInfoAlbum = info.album;
					player.trackInfoYear = info.year;
				} else {
					player.trackInfoArtist = "";
					player.trackInfoAlbum = "";
					player.trackInfoYear = "";
				}
				player.trackInfoShoutcast = "";
				player.trackInfoDescription =  item.description;
    		// The fields must be assigned before this call, because the views are refreshed from
    		// them before the dialog is prepared and shown.
    		Audioplayer_1578092983_33d6285fcb_e92942e809.updateTrackInfoViews(player);
    		player.showingTrackInfo = true;
    		Audioplayer_1578092983_33d6285fcb_e92942e809.prepareTrackInfoDialog(player);
    		player.showDialog(2);
	}
}
