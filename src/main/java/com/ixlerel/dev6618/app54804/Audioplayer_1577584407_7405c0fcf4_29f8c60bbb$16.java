package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$16 implements StreamMetadataTask.DownloadListener2 {

    final AudioItem audioItem;
    final Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner;

    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$16(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        owner.showTrackInfo(audioItem, metadata);
    }

    @Override
    public final void onError(String url, final int icyQuery) {
        // Only these two codes record the URL as failing; any other code leaves lastBadHtml
        // as it was.
        if (icyQuery == -3 || icyQuery == -1) {
            owner.lastBadHtml = url;
        }
    }

}
