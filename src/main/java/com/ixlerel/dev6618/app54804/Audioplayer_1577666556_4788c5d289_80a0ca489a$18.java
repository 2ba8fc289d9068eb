/*
 * Opens the information dialog for one item without track details. It removes dialog 3, takes only
 * the name and URL from the item, empties title, artist, album and comment, and then shows dialog
 * 2. Unlike the lookup listener, it calls access$5500 before the fields are set.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577666556_4788c5d289_80a0ca489a$18 implements Runnable {
	final AudioItem val$item;
	final Audioplayer_1577666556_4788c5d289_80a0ca489a this$0;

	Audioplayer_1577666556_4788c5d289_80a0ca489a$18(final Audioplayer_1577666556_4788c5d289_80a0ca489a outer,
			final AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$5300(this.this$0);
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$5500(this.this$0);
		this.this$0.infoName = this.val$item.name;
		this.this$0.infoTitle = "";
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoUrl = this.val$item.url;
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$5100(this.this$0);
		this.this$0.infoDialogRequested = true;
		this.this$0.showDialog(2);
	}
}
