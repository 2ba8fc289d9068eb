/*
 * Shows track details for one item: it closes dialog 3, fills the player's info fields from the
 * item and the returned track info, marks track info as showing and opens dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577666240_41164b1d35_703d4f4605$17 implements TrackInfoListener {
    final Audioplayer_1577666240_41164b1d35_703d4f4605 audioplayer;
    final AudioItem item;

    Audioplayer_1577666240_41164b1d35_703d4f4605$17(Audioplayer_1577666240_41164b1d35_703d4f4605 _this, AudioItem audioItem) {
        audioplayer = _this;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$5300(audioplayer);
        audioplayer.infoTitle = item.title;
        // A null result clears artist, album and genre, so values from a previously shown item
        // never remain; the comment is cleared in every case.
        if (trackInfo != null) {
            audioplayer.infoArtist = trackInfo.artist;
            audioplayer.infoAlbum = trackInfo.album;
            audioplayer.infoGenre = trackInfo.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoLocation = item.location;
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$5100(audioplayer);
        audioplayer.showingTrackInfo = true;
        Audioplayer_1577666240_41164b1d35_703d4f4605.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}
