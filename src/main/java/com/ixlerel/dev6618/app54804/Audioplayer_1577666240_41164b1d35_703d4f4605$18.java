/*
 * Shows details for one item without any track info: it closes dialog 3, calls the player's two
 * access helpers, fills only title and location from the item, empties the other fields, marks
 * track info as showing and opens dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577666240_41164b1d35_703d4f4605$18 implements Runnable {
    final Audioplayer_1577666240_41164b1d35_703d4f4605 audioplayer;
    final AudioItem item;

    Audioplayer_1577666240_41164b1d35_703d4f4605$18(Audioplayer_1577666240_41164b1d35_703d4f4605 _this, AudioItem audioItem) {
        audioplayer = _this;
        item = audioItem;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$5300(audioplayer);
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$5500(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoLocation = item.location;
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$5100(audioplayer);
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
