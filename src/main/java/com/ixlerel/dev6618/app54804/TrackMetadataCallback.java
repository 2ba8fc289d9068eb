/*
 * Forwards stream metadata for one AudioItem to the owner; among errors only codes -3 and -1 are
 * kept, by storing the returned string in owner.lastBadHtml, and all others are dropped.
 */
package com.ixlerel.dev6618.app54804;

final class TrackMetadataCallback implements StreamMetadataFetcher.DownloadListener2 {
    final AudioItem item;
    final Audioplayer_1577664945_3df51983e8_225522cc19 owner;

    TrackMetadataCallback(Audioplayer_1577664945_3df51983e8_225522cc19 owner2, AudioItem audioItem) 
    {
        owner = owner2;
        item = audioItem;
    }

    @Override
    public final void onError(String str, int errorCode) 
    {
        if (errorCode == -3 || errorCode == -1) 
        {
            owner.lastBadHtml = str;
        }
    }

    @Override
    public final void onMetadataFetched(StreamMetadata streamMetadata) 
    {
        owner.onStreamMetadataFetched(item, streamMetadata);
    }
}
