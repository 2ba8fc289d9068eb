/*
 * Receives a track info lookup result for one AudioItem, fills the owner's track info fields from
 * it and swaps dialog 3 for dialog 2. A null result leaves artist, album and year empty; title and
 * description always come from the item itself.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$17 implements TrackInfoListener {

    final AudioItem audioItem;
    final Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner;

    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$17(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.metadataTask = null;
        owner.trackInfoTitle = audioItem.title;
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        // Clearing this and metadataTask marks the lookup finished.
        owner.gettingTrackInfoItem = null;
        owner.showDialog(2);
    }

}
