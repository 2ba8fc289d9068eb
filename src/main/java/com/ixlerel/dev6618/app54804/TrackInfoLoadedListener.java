/*
 * Receives fetched TrackInfo, fills the owner's track-info fields from it and the AudioItem, then
 * shows dialog 2; the steps match TrackInfoFallback except that artist, album and year come from
 * the result.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1577664945_3df51983e8_225522cc19 owner;

    TrackInfoLoadedListener(Audioplayer_1577664945_3df51983e8_225522cc19 owner2, AudioItem audioItem) 
    {
        owner = owner2;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) 
    {
        owner.removeDialog(3);
        owner.cancelTrackInfoFallback();

        owner.trackInfoTitle = item.title;
        if (trackInfo != null) 
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } 
        else 
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadTrackInfoLogo();

        owner.showingTrackInfo = true;
        owner.endTrackInfoFetch();
        owner.showDialog(2);
    }
}
