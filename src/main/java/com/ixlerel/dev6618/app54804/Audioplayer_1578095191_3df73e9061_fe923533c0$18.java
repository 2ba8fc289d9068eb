/*
 * Shows dialog 2 for one audio item without any looked-up info: it removes dialog 3 and fills only
 * the title and description from the item.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578095191_3df73e9061_fe923533c0$18 implements java.lang.Runnable {
    final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer;
    final com.ixlerel.dev6618.app54804.AudioItem item;

    Audioplayer_1578095191_3df73e9061_fe923533c0$18(final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer, final com.ixlerel.dev6618.app54804.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$5300(this.outer);
        // Unlike the TrackInfoListener path, access$5500 runs here before the fields are filled.
        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$5500(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // Artist, album, year and shoutcast are cleared so the dialog shows nothing left from an
        // earlier track.
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
