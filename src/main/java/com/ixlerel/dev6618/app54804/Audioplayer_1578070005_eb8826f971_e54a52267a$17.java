/*
 * Handles a track-info lookup result for one captured item. It removes dialog 3, fills the
 * activity's track-info fields from the item and the result, and then shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578070005_eb8826f971_e54a52267a$17 implements TrackInfoListener {
    final Audioplayer_1578070005_eb8826f971_e54a52267a this$0;
    final com.ixlerel.dev6618.app54804.AudioItem val$item;

    Audioplayer_1578070005_eb8826f971_e54a52267a$17(Audioplayer_1578070005_eb8826f971_e54a52267a activity,
                                                    AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result is accepted: artist, album and year become empty strings, while the title
        // and description still come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }

        // The shoutcast field is cleared no matter what the result holds.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$5100(this.this$0);
        // The flag is set after all track-info fields and access$5100 have run, and before
        // access$5500 and the dialog.
        this.this$0.showingTrackInfo = true;
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
