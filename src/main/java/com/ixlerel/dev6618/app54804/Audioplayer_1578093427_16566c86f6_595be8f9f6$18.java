/*
 * Does the same as the null track info path of the track info listener: closes dialog 3, calls
 * owner.assistant and createCursiveTextDialog, sets title and url from the item with the other
 * tags empty, then marks tags ready and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578093427_16566c86f6_595be8f9f6$18 implements Runnable {
	final Audioplayer_1578093427_16566c86f6_595be8f9f6 owner;

	final AudioItem val$item;

	Audioplayer_1578093427_16566c86f6_595be8f9f6$18(Audioplayer_1578093427_16566c86f6_595be8f9f6 audioplayer, AudioItem audioitem) {
		super();
		owner = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.assistant();
		owner.createCursiveTextDialog();
		owner.tagTitle = val$item.title;
		owner.tagArtist = "";
		owner.tagAlbum = "";
		owner.tagGenre = "";
		owner.tagComment = "";
		owner.tagUrl = val$item.url;
		owner.updateMetaTags();
		owner.tagsReady = true;
		owner.showDialog(2);
	}
}
