/*
 * Listener for a MetadataTask2 request. On success it passes the metadata and item to the player's
 * showTrackInfo, and for errors -3 and -1 it keeps the returned html in lastBadHtml.
 */
package com.ixlerel.dev6618.app54804;

final class TrackLoadCallback implements MetadataTask2.DownloadListener2 {

    /**
     * AudioPlayer instance.
     */
    final Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer;

    /**
     * Audio item whose track info is requested.
     */
    final AudioItem item;

    TrackLoadCallback(Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer,
                      AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        audioPlayer.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int error) {
        // Other error codes are ignored, leaving lastBadHtml as it was.
        if (error == -3 ||
                error == -1) {
            audioPlayer.lastBadHtml = html;
        }
    }
}
