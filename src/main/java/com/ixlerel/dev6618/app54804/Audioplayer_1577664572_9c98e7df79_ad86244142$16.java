/*
 * Receives the result of resolving a stream for one AudioItem on behalf of its owner. A resolved
 * item is handed back with its metadata through the owner's static access$3300. Error codes -3 and
 * -1 store the failing url in the owner's lastBadHtml, and other codes are ignored.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577664572_9c98e7df79_ad86244142$16 implements StreamResolver.ResultCallback {
    final Audioplayer_1577664572_9c98e7df79_ad86244142 owner;
    final AudioItem item;

    Audioplayer_1577664572_9c98e7df79_ad86244142$16(final Audioplayer_1577664572_9c98e7df79_ad86244142 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onItemResolved(final StreamMetadata streamMetadata) {
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$3300(this.owner, this.item, streamMetadata);
    }

    @Override
    public final void onErrorCode(String url, final int tvdbError) {
        if (tvdbError == -3 || tvdbError == -1) {
            this.owner.lastBadHtml = url;
        }
    }
}
