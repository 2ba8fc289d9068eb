/*
 * Callback that holds a player and an audio item; loaded stream metadata is passed with both to
 * the player's static showTrackInfo, while an error only records its HTML text on the player.
 */
package com.ixlerel.dev6618.app54804;

/**
 * Callback to receive the downloaded metadata asynchronously.
 */

final class TrackInfoDownloadListener implements DownloaderTask.DownloadListener {
    final Audioplayer_1578073251_08cffa7b78_cd89510dcb player;
    final AudioItem trackItem;

    TrackInfoDownloadListener(Audioplayer_1578073251_08cffa7b78_cd89510dcb audioplayer,
                               AudioItem audioItem) {
        super();
        player = audioplayer;
        trackItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata trackInfo) {
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.showTrackInfo(player, trackItem, trackInfo);
    }

    /**
     * Any other errorReason is ignored, so lastErrorHtml keeps its previous value.
     */
    @Override
    public final void onError(String errorHtml, int errorReason) {
        // Only these two error codes keep the error text
        if (errorReason == -3 || errorReason == -1) {
            player.lastErrorHtml = errorHtml;
        }
    }
}
