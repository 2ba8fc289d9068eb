/*
 * Callback bound to one AudioItem: it passes stream metadata to the owner through access$3300 and
 * stores the error text for result codes -3 and -1 in owner.metadataError.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577665782_eb8d47b25d_bf92368414$16 implements Callback.ResultCallback {
	final AudioItem audioItem;
	final Audioplayer_1577665782_eb8d47b25d_bf92368414 owner;

	Audioplayer_1577665782_eb8d47b25d_bf92368414$16(
			Audioplayer_1577665782_eb8d47b25d_bf92368414 activity, AudioItem audioItem) {
		owner = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1577665782_eb8d47b25d_bf92368414.access$3300(owner,
				audioItem, metadata);
	}

	@Override
	public final void onResult(String value, int result) {
		// Other result codes leave metadataError unchanged.
		switch (result) {
		case -3:
		case -1:
			owner.metadataError = value;
			break;
		}
	}
}
