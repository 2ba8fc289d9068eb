/*
 * Opens dialog 2 with track info built only from the item's own title and description, with
 * artist, album, year and shoutcast blanked, after closing dialog 3.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoFallbackRunnable implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    TrackInfoFallbackRunnable(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfoState(owner);
        AudioplayerActivity.prepareTrackInfoDialog(owner);

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        // Runs only after all six fields are assigned, so the views read the final values.
        AudioplayerActivity.updateTrackInfoViews(owner);

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
