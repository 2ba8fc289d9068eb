/*
 * Forwards a metadata download's result for one captured item to the activity: on success it
 * passes the item and metadata to access$3300, and on error it keeps the message only for codes -3
 * and -1.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578070005_eb8826f971_e54a52267a$16 implements MetadataTask2.DownloadListener2 {
    final Audioplayer_1578070005_eb8826f971_e54a52267a this$0;
    final com.ixlerel.dev6618.app54804.AudioItem val$item;

    Audioplayer_1578070005_eb8826f971_e54a52267a$16(Audioplayer_1578070005_eb8826f971_e54a52267a activity,
                                                    AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$3300(this.this$0, this.val$item, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code leaves metadataError unchanged, so an earlier message stays.
        if (code == -3 || code == -1) {
            this.this$0.metadataError = message;
        }
    }
}
