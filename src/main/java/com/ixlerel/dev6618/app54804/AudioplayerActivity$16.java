/*
 * Receives the outcome of resolving the captured item's stream: a success passes the metadata and
 * item to the activity's track-info display, and a failure may record the response HTML.
 */
package com.ixlerel.dev6618.app54804;

final class AudioplayerActivity$16 implements Callback.ResultCallback {
    final /* synthetic */ AudioplayerActivity outer;
    final /* synthetic */ AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onItemResolved(StreamMetadata streamMetadata) {
        this.outer.showTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onResolveError(String html, int error) {
        // Any other error code leaves lastBadHtml unchanged.
        if (error == -3 || error == -1) {
            this.outer.lastBadHtml = html;
        }
    }
}
