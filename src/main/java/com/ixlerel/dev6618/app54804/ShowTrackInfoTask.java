/*
 * Runnable that shows dialog 2 with track info built only from one audio item: dialog 3 is
 * removed, the item's title and description are copied into the player's fields, and artist,
 * album, year and shoutcast are set to empty strings.
 */
package com.ixlerel.dev6618.app54804;

/**
 * Task showing the track info dialog with only the title and description of the track.
 */

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1578073251_08cffa7b78_cd89510dcb player;
    final AudioItem trackItem;

    ShowTrackInfoTask(Audioplayer_1578073251_08cffa7b78_cd89510dcb audioplayer,
                       AudioItem audioItem) {
        super();
        player = audioplayer;
        trackItem = audioItem;
    }


    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.resetTrackInfo(player);
        // Unlike TrackInfoReadyListener, the views are refreshed here before the new field values
        // are assigned.
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.refreshTrackInfoViews(player);
        player.trackTitle = trackItem.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackShoutcast = "";
        player.trackDescription = trackItem.description;
        Audioplayer_1578073251_08cffa7b78_cd89510dcb.updateTrackInfoFields(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
