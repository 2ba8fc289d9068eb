/*
 * Fills the outer player's track-info fields from a TrackInfo result for one item, after removing
 * dialog 3 and calling access$5300. The title and URL always come from the item. Artist, album and
 * genre come from trackInfo, or become empty strings when it is null, and the comment is always
 * cleared. After access$5100 runs, it sets showTrackInfo, calls access$5500 and opens dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578071013_6e9652bf34_7a835244a0$17 implements TrackInfoCallback {
    Audioplayer_1578071013_6e9652bf34_7a835244a0$17(final Audioplayer_1578071013_6e9652bf34_7a835244a0 this$0, final AudioItem audioItem) {
        super();
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with blank artist, album and genre.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$5100(this.outer);
        this.outer.showTrackInfo = true;
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$5500(this.outer);
        this.outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1578071013_6e9652bf34_7a835244a0 outer;
}
