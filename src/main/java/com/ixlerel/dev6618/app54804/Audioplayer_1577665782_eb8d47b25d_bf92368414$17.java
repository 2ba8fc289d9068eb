/*
 * Track-info callback for one AudioItem: it removes dialog 3, fills the owner's info fields from
 * the item and from trackInfo, sets showTrackInfo, and then shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577665782_eb8d47b25d_bf92368414$17 implements TrackInfoCallback {
	final AudioItem audioItem;
	final Audioplayer_1577665782_eb8d47b25d_bf92368414 owner;

	Audioplayer_1577665782_eb8d47b25d_bf92368414$17(
			Audioplayer_1577665782_eb8d47b25d_bf92368414 activity,
			AudioItem audioItem) {
		owner = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$5300(owner);
		owner.infoTitle = audioItem.title;
		// A null trackInfo gives empty strings rather than nulls for artist, album and year.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoLocation = audioItem.location;
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$5100(owner);
		owner.showTrackInfo = true;
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$5500(owner);
		owner.showDialog(2);
	}
}
