/*
 * Shows track info for an item using only its title and description, after removing dialog 3 and
 * finishing the request. Artist, album, year and shoutcast are cleared so that nothing from an
 * earlier item stays.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoRunnable implements Runnable {

    /**
     * Audio player instance.
     */
    final Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer;

    /**
     * Audio item whose track info is shown.
     */
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1578070535_eb7a9f6678_95d33e74f0 audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.finishTrackInfoRequest();

        // Unlike TrackInfoCallback, this calls prepareTrackInfoDialog before the fields are
        // filled.
        audioPlayer.prepareTrackInfoDialog();
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.updateTrackInfo();

        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
