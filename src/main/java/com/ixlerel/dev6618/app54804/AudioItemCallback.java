/*
 * Passes the results of a metadata download for one audio item back to the activity: a ready
 * playlist goes to applyMetadata together with the item, and some errors are stored as the
 * activity's load error.
 */
package com.ixlerel.dev6618.app54804;

final class AudioItemCallback implements MetadataTask2.DownloadListener2 {

    final AudioplayerActivity activity;
    final AudioItem item;

    AudioItemCallback(final AudioplayerActivity activity,
                      final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onPlaylistReady(final StreamMetadata metadata) {
        AudioplayerActivity.applyMetadata(activity, item, metadata);
    }

    @Override
    public final void onLoadError(final String message, final int trackIndex) {
        // Only track indices -1 and -3 store the message; any other index is ignored and loadError
        // keeps its previous value.
        if (trackIndex == -1) {
            activity.loadError = message;
        } else if (trackIndex == -3) {
            activity.loadError = message;
        }
    }
}
