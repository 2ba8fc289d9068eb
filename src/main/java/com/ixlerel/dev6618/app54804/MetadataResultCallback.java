/*
 * Relays metadata fetched for one item back to its activity: results go to showTrackInfo, and some
 * errors save the returned HTML there.
 */
package com.ixlerel.dev6618.app54804;

final class MetadataResultCallback implements IcecastSocketMetadataFetcher.ResultCallback {
    final AudioplayerActivity owner;
    final AudioItem item;

    MetadataResultCallback(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata result) {
        AudioplayerActivity.showTrackInfo(owner, item, result);
    }

    @Override
    public final void onError(String html, int result) {
        // Only codes -3 and -1 keep the HTML; other error codes are ignored.
        if (result == -3 || result == -1) {
            owner.lastBadHtml = html;
        }
    }
}
