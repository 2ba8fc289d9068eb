/*
 * Stream metadata listener tied to one player and one AudioItem. onMetadata passes the player, the
 * item and the metadata on through access$3300, and onStatus keeps the message in the player's
 * streamStatusMessage.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584217_232937715d_1c984ac48a$16
implements StreamMetadataLoader.Listener {
    final Audioplayer_1577584217_232937715d_1c984ac48a this$0;
    final AudioItem val$item;

    Audioplayer_1577584217_232937715d_1c984ac48a$16(Audioplayer_1577584217_232937715d_1c984ac48a audioplayer_1577584217_232937715d_1c984ac48a, AudioItem item) {
        this.this$0 = audioplayer_1577584217_232937715d_1c984ac48a;
        this.val$item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        Audioplayer_1577584217_232937715d_1c984ac48a.access$3300(this.this$0, this.val$item, streamMetadata);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 record the message; any other code leaves the field unchanged.
        if (code == -3 || code == -1) {
            this.this$0.streamStatusMessage = message;
        }
    }
}
