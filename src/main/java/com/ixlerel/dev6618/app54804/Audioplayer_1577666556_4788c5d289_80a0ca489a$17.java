/*
 * Fills the player's track-information fields for one audio item and shows dialog 2 after removing
 * dialog 3. The name and URL come from the item. Title, artist and album come from the lookup
 * result, or are empty when it is null, and the comment is always cleared. The request flag is set
 * before showDialog(2) is called.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577666556_4788c5d289_80a0ca489a$17 implements TrackInfoListener {
	final AudioItem val$item;
	final Audioplayer_1577666556_4788c5d289_80a0ca489a this$0;

	Audioplayer_1577666556_4788c5d289_80a0ca489a$17(final Audioplayer_1577666556_4788c5d289_80a0ca489a outer,
			final AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$5300(this.this$0);
		this.this$0.infoName = this.val$item.name;
		if (trackInfo != null) {
			this.this$0.infoTitle = trackInfo.title;
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
		} else {
			this.this$0.infoTitle = "";
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoUrl = this.val$item.url;
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$5100(this.this$0);
		this.this$0.infoDialogRequested = true;
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
