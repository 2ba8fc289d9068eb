/*
 * Runnable that fills the owner's info fields with only the item's title and location, clears the
 * others, and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577665782_eb8d47b25d_bf92368414$18 implements Runnable {
	final AudioItem audioItem;
	final Audioplayer_1577665782_eb8d47b25d_bf92368414 owner;

	Audioplayer_1577665782_eb8d47b25d_bf92368414$18(
			Audioplayer_1577665782_eb8d47b25d_bf92368414 activity,
			AudioItem audioItem) {
		owner = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$5300(owner);
		// Unlike the track-info callback, access$5500 runs here before the fields are filled, not
		// after access$5100.
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$5500(owner);
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoLocation = audioItem.location;
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$5100(owner);
		owner.showTrackInfo = true;
		owner.showDialog(2);
	}
}
