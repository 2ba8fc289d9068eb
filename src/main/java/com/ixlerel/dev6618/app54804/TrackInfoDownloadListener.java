/*
 * Receives the result of a metadata download for one AudioItem. On success it hands the item and
 * the StreamMetadata to showTrackInfoDialog. On an error it keeps the error text in lastFailedHtml
 * only for codes -3 and -1; other codes are ignored.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoDownloadListener implements MetadataDownloader.DownloadListener {
    final AudioItem item;
    final Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer;

    TrackInfoDownloadListener(Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer, AudioItem item) {
        this.audioPlayer =
                audioPlayer;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audioPlayer.showTrackInfoDialog(item, metadata);
    }

    @Override
    public final void onError(String error, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                audioPlayer.lastFailedHtml = error;
                break;
            default:
                break;
        }
    }
}
