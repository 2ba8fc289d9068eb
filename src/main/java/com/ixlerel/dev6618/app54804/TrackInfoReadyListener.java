/*
 * Listener that, once track info arrives, removes dialog 3, fills the player's track fields and
 * then shows dialog 2. Title and description always come from the audio item; artist, album and
 * year come from the loaded info when it is present.
 */
package com.ixlerel.dev6618.app54804;

/**
 * This implementation of the {@link TrackInfoListener} interface
 * accepts the track info found by the loader.
 */

final class TrackInfoReadyListener implements TrackInfoListener {
    final Audioplayer_1578073251_08cffa7b78_cd89510dcb player;
    final AudioItem trackItem;

    TrackInfoReadyListener(Audioplayer_1578073251_08cffa7b78_cd89510dcb audioplayer,
                            AudioItem audioItem) {
        super();
        player = audioplayer;
        trackItem = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.resetTrackInfo(player);
        player.trackTitle = trackItem.title;
        // A null trackInfo is accepted: the dialog is still shown, with artist, album and year
        // left empty.
        if (trackInfo != null) {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackYear = trackInfo.year;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        // Shoutcast text is cleared on both paths.
        player.trackShoutcast = "";
        player.trackDescription = trackItem.description;
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.updateTrackInfoFields(player);
        player.showingTrackInfo = true;
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.refreshTrackInfoViews(player);
        player.showDialog(2);
    }

}
