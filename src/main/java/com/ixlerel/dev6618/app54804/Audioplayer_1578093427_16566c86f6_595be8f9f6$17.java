/*
 * When track info arrives for a captured item, closes dialog 3, calls owner.assistant, sets the
 * owner's tag fields from the item's title and url and from the track info, updates the meta tags,
 * marks tags ready and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578093427_16566c86f6_595be8f9f6$17 implements TrackInfoListener {
	final Audioplayer_1578093427_16566c86f6_595be8f9f6 owner;

	final AudioItem val$item;

	Audioplayer_1578093427_16566c86f6_595be8f9f6$17(Audioplayer_1578093427_16566c86f6_595be8f9f6 audioplayer, AudioItem audioitem) {
		super();
		owner = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		owner.removeDialog(3);
		owner.assistant();
		owner.tagTitle = val$item.title;
		if (trackinfo != null) {
			owner.tagArtist = trackinfo.artist;
			owner.tagAlbum = trackinfo.album;
			owner.tagGenre = trackinfo.genre;
		} else {
			owner.tagArtist = "";
			owner.tagAlbum = "";
			owner.tagGenre = "";
		}
		owner.tagComment = "";
		owner.tagUrl = val$item.url;
		owner.updateMetaTags();
		owner.tagsReady = true;
		owner.createCursiveTextDialog();
		owner.showDialog(2);
	}
}
