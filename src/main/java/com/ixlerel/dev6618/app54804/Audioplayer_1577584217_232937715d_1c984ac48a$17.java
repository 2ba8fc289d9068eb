/*
 * Fills the player's info fields for one AudioItem once track info arrives, closing dialog 3 first
 * and opening dialog 2 last. The station name and stream URL come from the item, and artist, title
 * and album come from trackInfo. The extra field is always cleared.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584217_232937715d_1c984ac48a$17
implements TrackInfoCallback {
    final Audioplayer_1577584217_232937715d_1c984ac48a this$0;
    final AudioItem val$item;

    Audioplayer_1577584217_232937715d_1c984ac48a$17(Audioplayer_1577584217_232937715d_1c984ac48a audioplayer_1577584217_232937715d_1c984ac48a, AudioItem item) {
        this.this$0 = audioplayer_1577584217_232937715d_1c984ac48a;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1577584217_232937715d_1c984ac48a.access$5300(this.this$0);
        this.this$0.infoStationName = this.val$item.title;
        // A null trackInfo blanks artist, title and album so that values from an earlier lookup
        // are not shown for this item.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTrackTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoTrackTitle = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoExtra = "";
        this.this$0.infoStreamUrl = this.val$item.streamUrl;
        Audioplayer_1577584217_232937715d_1c984ac48a.access$5100(this.this$0);
        this.this$0.shoutcastInfoShown = true;
        Audioplayer_1577584217_232937715d_1c984ac48a.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
