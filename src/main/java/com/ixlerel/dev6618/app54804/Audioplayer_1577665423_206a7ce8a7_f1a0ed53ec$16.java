/*
 * Forwards the result of a stream metadata fetch to the activity it holds: metadata goes to the
 * activity's track-info display for the captured item, and some error codes store the failing URL
 * in the activity's lastBadHtml field.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$16 implements StreamMetadataFetcher.Callback {
    final Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec this$0;
    final AudioItem val$item;

    @Override
    public final void onMetadata(StreamMetadata streamMetadata)
    {
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.showTrackInfo(this$0, val$item, streamMetadata);
    }

    @Override
    public final void onError(String url, int i)
    {
        // only these error codes keep the failing URL
        if(i == -3 || i == -1)
            this$0.lastBadHtml = url;
    }

    /**
     * Both values are captured once, when the fetch starts, and used by whichever callback fires.
     */
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$16(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec activity, 
            AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
