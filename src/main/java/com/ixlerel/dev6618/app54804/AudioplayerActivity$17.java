/*
 * Fills the activity's track-info fields from a looked-up TrackInfo and the captured item, then
 * closes dialog 3 and opens dialog 2. Title and description always come from the item, while a
 * null TrackInfo blanks artist, album and year.
 */
package com.ixlerel.dev6618.app54804;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final /* synthetic */ AudioplayerActivity outer;
    final /* synthetic */ AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.getBitmap();
        this.outer.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // The shoutcast field is blanked on both paths.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.setImage();
        this.outer.showingTrackInfo = true;
        this.outer.refreshBitmap();
        this.outer.showDialog(2);
    }
}
