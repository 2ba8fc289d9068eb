/*
 * Fallback that closes dialog 3 and opens dialog 2 using only the captured item's title and
 * description, with artist, album, year and shoutcast all blanked.
 */
package com.ixlerel.dev6618.app54804;

final class AudioplayerActivity$18 implements Runnable {
    final /* synthetic */ AudioplayerActivity outer;
    final /* synthetic */ AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.getBitmap();
        // Unlike the TrackInfo listener, this refreshes the bitmap before the text fields and
        // image are set.
        this.outer.refreshBitmap();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.setImage();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
