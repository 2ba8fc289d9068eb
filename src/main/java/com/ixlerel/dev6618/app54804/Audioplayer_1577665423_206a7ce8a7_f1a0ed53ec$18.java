package com.ixlerel.dev6618.app54804;

/**
 * Does the same as the track-info listener, but with no track info at all: title and description
 * come from the captured item, and artist, album, year and shoutcast are set to empty strings
 * before dialog 3 is swapped for dialog 2.
 */
final class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$18 implements Runnable {
	final Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec this$0;
	final AudioItem val$item;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.clearTrackState(this$0);
		this$0.itemTitle = val$item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackShoutcast = "";
		this$0.itemDescription = val$item.description;
		Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.refreshTrackInfo(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.updateTrackDialog(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$18(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}
}
