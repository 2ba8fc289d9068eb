/*
 * Receives the outcome of a stream metadata lookup for one audio item. A result is passed,
 * together with the item, to the owner through access$3300. An error stores its text in the
 * owner's connectError only for status codes -3 and -1; other codes are dropped.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578075181_6cae601c6b_bf6c435774$16 implements StreamMetadataRetriever.ResultCallback {
    final AudioItem item;
    final Audioplayer_1578075181_6cae601c6b_bf6c435774 owner;

    Audioplayer_1578075181_6cae601c6b_bf6c435774$16(Audioplayer_1578075181_6cae601c6b_bf6c435774 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$3300(this.owner, this.item, metadata);
    }

    @Override
    public final void onError(String connectError, int connectStatusCode) {
        if (connectStatusCode == -3 || connectStatusCode == -1) {
            this.owner.connectError = connectError;
        }
    }
}
