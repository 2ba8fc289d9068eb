/*
 * Listener for one item's stream resolution: resolved metadata is passed with the item to the
 * player's access$3300, and error codes -3 and -1 store their message in resolveErrorMessage.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577666240_41164b1d35_703d4f4605$16 implements StreamResolver.DownloadListener2 {
    final Audioplayer_1577666240_41164b1d35_703d4f4605 audioplayer;
    final AudioItem item;

    Audioplayer_1577666240_41164b1d35_703d4f4605$16(Audioplayer_1577666240_41164b1d35_703d4f4605 _this, AudioItem audioItem) {
        audioplayer = _this;
        item = audioItem;
    }

    @Override
    public final void onItemResolved(StreamMetadata streamMetadata) {
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$3300(audioplayer, item, streamMetadata);
    }

    @Override
    public final void onResolveError(String str, int i) {
        // Any other error code leaves the player's state unchanged.
        if (i == -3 || i == -1) {
            audioplayer.resolveErrorMessage = str;
        }
    }
}
