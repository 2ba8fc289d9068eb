/*
 * Passes a metadata result for this item to the owner's showTrackInfo; on error, only request keys
 * -3 and -1 keep the message, in the owner's lastBadHtml, and other keys are ignored.
 */
package com.ixlerel.dev6618.app54804;

final class ShowTrackInfoCallback implements
		ResultCallback {

	final Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner;
	final AudioItem item;

	ShowTrackInfoCallback(Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(StreamMetadata streamMetadata) {
		owner.showTrackInfo(item, streamMetadata);
	}

	@Override
	public final void onError(String ex, int reqKey) {

		if (reqKey == -3 || reqKey == -1) {
			owner.lastBadHtml = ex;
		}

	}
	
}
