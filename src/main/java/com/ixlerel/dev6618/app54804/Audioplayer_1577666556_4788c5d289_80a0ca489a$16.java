/*
 * Handles a metadata download for one audio item on behalf of the player screen. A result is
 * passed on to the player together with the item, and an error message is stored only for codes -1
 * and -3; other codes are ignored.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577666556_4788c5d289_80a0ca489a$16 implements MetadataDownloader.DownloadListener2 {
	final AudioItem val$item;
	final Audioplayer_1577666556_4788c5d289_80a0ca489a this$0;

	Audioplayer_1577666556_4788c5d289_80a0ca489a$16(final Audioplayer_1577666556_4788c5d289_80a0ca489a outer,
			final AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onResult(final StreamMetadata metadata) {
		Audioplayer_1577666556_4788c5d289_80a0ca489a.access$3300(this.this$0, this.val$item, metadata);
	}

	@Override
	public final void onError(final String message, final int code) {
		if (code == -3 || code == -1) {
			this.this$0.metadataError = message;
		}
	}
}
