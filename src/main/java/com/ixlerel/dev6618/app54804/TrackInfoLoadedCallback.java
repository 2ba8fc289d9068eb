/*
 * Fills the activity's track info when a lookup finishes. Title and description come from the
 * item. Artist, album and year come from the result, or are empty strings when it is null. The
 * views are then refreshed and dialog 2 is shown.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final AudioplayerActivity owner;
    final AudioItem item;

    TrackInfoLoadedCallback(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfoState(owner);

        owner.trackInfoTitle = item.title;

        // A null result still shows the dialog, just with these three fields blank, rather than an
        // error toast.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        AudioplayerActivity.updateTrackInfoViews(owner);

        owner.showingTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}
