/*
 * Shows the track-info dialog for one item with only its title and URL, blanking artist, album,
 * genre and comment. It does the same steps as the TrackInfo callback, except that access$5500
 * runs before the fields are set rather than after showTrackInfo is set.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578071013_6e9652bf34_7a835244a0$18 implements Runnable {
    Audioplayer_1578071013_6e9652bf34_7a835244a0$18(final Audioplayer_1578071013_6e9652bf34_7a835244a0 this$0, final AudioItem audioItem) {
        super();
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$5300(this.outer);
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1578071013_6e9652bf34_7a835244a0.access$5100(this.outer);
        this.outer.showTrackInfo = true;
        this.outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1578071013_6e9652bf34_7a835244a0 outer;
}
