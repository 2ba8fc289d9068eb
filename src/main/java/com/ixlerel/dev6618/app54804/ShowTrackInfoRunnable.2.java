/*
 * Fills the player's track-info fields from the AudioItem alone, sets artist, album, year and
 * Shoutcast to empty strings, binds them and marks track info as showing. It then removes dialog 3
 * and shows dialog 2, refreshing the panel before the fields are set.
 */
package com.ixlerel.dev6618.app54804;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer;

    ShowTrackInfoRunnable(Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.resetTrackInfo();
        audioPlayer.refreshTrackInfoPanel();
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.bindTrackInfo();
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
