/*
 * Result callback tied to one player and one audio item: it passes metadata to showTrackInfo with
 * that item, and keeps error HTML in lastBadHtml only for codes -3 and -1.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578092983_33d6285fcb_e92942e809$16 implements Callback.ResultCallback {
	final Audioplayer_1578092983_33d6285fcb_e92942e809 player;
	final AudioItem item;
	Audioplayer_1578092983_33d6285fcb_e92942e809$16(Audioplayer_1578092983_33d6285fcb_e92942e809 player, AudioItem audioItem) {
		this.player = player;
		item = audioItem;
	}
	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		player.showTrackInfo(item, metadata);
	}
	@Override
	public final void onError(final String html, final int errorCode) {
		if (errorCode == -3 ||
			errorCode == -1
		) {
			player.lastBadHtml = html;	
		}
	}
}
