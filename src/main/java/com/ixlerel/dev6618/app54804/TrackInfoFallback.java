/*
 * Shows the owner's track-info dialog 2 using only the AudioItem's title and description, with
 * artist, album, year and shoutcast set to empty strings.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoFallback implements Runnable {
    final AudioItem item;
    final Audioplayer_1577664945_3df51983e8_225522cc19 owner;

    TrackInfoFallback(Audioplayer_1577664945_3df51983e8_225522cc19 owner2, AudioItem audioItem) 
    {
        owner = owner2;
        item = audioItem;
    }

    @Override
    public final void run() 
    {
        // Clears dialog 3, the pending fallback and the fetch before the fields are filled.
        owner.removeDialog(3);
        owner.cancelTrackInfoFallback();
        owner.endTrackInfoFetch();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadTrackInfoLogo();

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
