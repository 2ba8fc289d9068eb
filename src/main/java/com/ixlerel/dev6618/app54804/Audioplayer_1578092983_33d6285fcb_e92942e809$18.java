/*
 * Runnable that removes dialog 3 and shows dialog 2 with only the item's title and description.
 * Artist, album, year and shoutcast are blanked. Unlike the TrackInfo callback, it prepares the
 * dialog before filling the fields, and it updates the views afterwards.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578092983_33d6285fcb_e92942e809$18 implements java.lang.Runnable {
	final Audioplayer_1578092983_33d6285fcb_e92942e809 player;
	final AudioItem item;
	Audioplayer_1578092983_33d6285fcb_e92942e809$18(Audioplayer_1578092983_33d6285fcb_e92942e809 player, AudioItem audioItem) {
		this.player = player;
		item = audioItem;
	}
	@Override
	public final void run() {
        player.removeDialog(3);
            Audioplayer_1578092983_33d6285fcb_e92942e809.clearTrackInfo(player);
            Audioplayer_1578092983_33d6285fcb_e92942e809.prepareTrackInfoDialog(player);
            player.trackInfoTitle = item.title;
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
            player.trackInfoShoutcast = "";
            player.trackInfoDescription =  item.description;
        	Audioplayer_1578092983_33d6285fcb_e92942e809.updateTrackInfoViews(player);
        	player.showingTrackInfo = true;
            player.showDialog(2);
	}
}
