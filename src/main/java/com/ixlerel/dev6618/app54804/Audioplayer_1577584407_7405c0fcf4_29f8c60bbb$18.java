/*
 * Fills the owner's track info fields for one AudioItem with only its title and description,
 * leaving artist, album, year and shoutcast empty, then closes dialog 3, clears the pending lookup
 * state and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$18 implements Runnable {

    final AudioItem audioItem;
    final Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner;

    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$18(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.metadataTask = null;
        owner.gettingTrackInfoItem = null;
        owner.trackInfoTitle = audioItem.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        // The scroll position resets to the top each time.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
