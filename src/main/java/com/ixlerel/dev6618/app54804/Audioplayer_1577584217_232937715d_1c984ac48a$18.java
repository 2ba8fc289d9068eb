/*
 * Shows dialog 2 for one AudioItem without track details. After closing dialog 3, it sets the
 * station name and stream URL from the item and clears artist, title, album and extra.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584217_232937715d_1c984ac48a$18
implements Runnable {
    final Audioplayer_1577584217_232937715d_1c984ac48a this$0;
    final AudioItem val$item;

    Audioplayer_1577584217_232937715d_1c984ac48a$18(Audioplayer_1577584217_232937715d_1c984ac48a audioplayer_1577584217_232937715d_1c984ac48a, AudioItem item) {
        this.this$0 = audioplayer_1577584217_232937715d_1c984ac48a;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1577584217_232937715d_1c984ac48a.access$5300(this.this$0);
        // Unlike the track info callback, access$5500 runs here before the fields are filled
        // rather than after shoutcastInfoShown is set.
        Audioplayer_1577584217_232937715d_1c984ac48a.access$5500(this.this$0);
        this.this$0.infoStationName = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTrackTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoExtra = "";
        this.this$0.infoStreamUrl = this.val$item.streamUrl;
        Audioplayer_1577584217_232937715d_1c984ac48a.access$5100(this.this$0);
        this.this$0.shoutcastInfoShown = true;
        this.this$0.showDialog(2);
    }
}
