/*
 * Fills the player's track-info fields from the AudioItem and the loaded TrackInfo, binds them,
 * marks track info as showing, then removes dialog 3 and shows dialog 2. Unlike
 * ShowTrackInfoRunnable, it refreshes the panel after the fields are set rather than before.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer;
    final AudioItem item;

    TrackInfoLoadedListener(Audioplayer_1578072340_c2f647cccb_d0d947f04d audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        audioPlayer.removeDialog(3);
        audioPlayer.resetTrackInfo();
        audioPlayer.trackInfoTitle = item.title;
        // A null TrackInfo leaves artist, album and year as empty strings rather than null.
        if (info != null) {
            audioPlayer.trackInfoArtist = info.artist;
            audioPlayer.trackInfoAlbum = info.album;
            audioPlayer.trackInfoYear = info.year;
        } else {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.bindTrackInfo();
        audioPlayer.showingTrackInfo = true;
        audioPlayer.refreshTrackInfoPanel();
        audioPlayer.showDialog(2);
    }
}
