/*
 * Handles a stream metadata lookup for one captured AudioItem: a result passes the item and
 * metadata to owner.audioinfo, error codes -1 and -3 store the message in owner.streamError, and
 * any other code is ignored.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578093427_16566c86f6_595be8f9f6$16 implements Callback.ResultCallback {
	final Audioplayer_1578093427_16566c86f6_595be8f9f6 owner;

	final AudioItem val$item;

	Audioplayer_1578093427_16566c86f6_595be8f9f6$16(Audioplayer_1578093427_16566c86f6_595be8f9f6 audioplayer, AudioItem audioitem) {
		super();
		owner = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void onResult(StreamMetadata streammetadata) {
		owner.audioinfo(val$item, streammetadata);
	}

	@Override
	public final void onError(String s, int i) {
		switch (i) {
			case 0:
				break;

			case -3:
			case -1:
				owner.streamError = s;
				break;
		}
	}
}
