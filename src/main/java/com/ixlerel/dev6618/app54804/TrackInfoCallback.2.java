/*
 * Receives loaded track info for an item and fills the player's track-info fields from it, with
 * artist, album and year set to empty strings when info is null. It then removes dialog 3,
 * finishes the request and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoCallback implements TrackInfoListener {

    /**
     * AudioPlayer instance.
     */
    final Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer;

    /**
     * Audio item whose track info is shown.
     */
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        audioPlayer.removeDialog(3);
        audioPlayer.finishTrackInfoRequest();
        audioPlayer.trackInfoTitle = item.title;

        if (info != null) {
            audioPlayer.trackInfoArtist = info.artist;
            audioPlayer.trackInfoAlbum = info.album;
            audioPlayer.trackInfoYear = info.year;
        } else {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }

        // Cleared on both branches, so no value from an earlier item stays.
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.updateTrackInfo();
        audioPlayer.showingTrackInfo = true;
        audioPlayer.prepareTrackInfoDialog();
        audioPlayer.showDialog(2);
    }
}
