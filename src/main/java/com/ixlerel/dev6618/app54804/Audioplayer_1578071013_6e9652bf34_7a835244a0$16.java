/*
 * Receives stream metadata results for one AudioItem on behalf of the outer player. Metadata goes,
 * together with the item, to access$3300. Errors store their message in outer.errorMessage only
 * for codes -1 and -3; every other code is dropped without any effect.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578071013_6e9652bf34_7a835244a0$16 implements StreamMetadataFetcher.ResultCallback {
    Audioplayer_1578071013_6e9652bf34_7a835244a0$16(final Audioplayer_1578071013_6e9652bf34_7a835244a0 this$0, final AudioItem audioItem) {
        super();
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(final StreamMetadata sm) {
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$3300(this.outer, item, sm);
    }

    @Override
    public final void onError(final String s, final int n) {
        switch (n) {
            case -1:
            case -3:
                this.outer.errorMessage = s;
                break;
        }
    }

    final AudioItem item;
    final Audioplayer_1578071013_6e9652bf34_7a835244a0 outer;
}
