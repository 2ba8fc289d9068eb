/*
 * Receives track info for one audio item and fills the outer object's track-info fields from the
 * item and the result. It then removes dialog 3 and shows dialog 2, setting showingTrackInfo
 * first.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578095191_3df73e9061_fe923533c0$17 implements com.ixlerel.dev6618.app54804.TrackInfoListener {
    final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer;
    final com.ixlerel.dev6618.app54804.AudioItem item;

    Audioplayer_1578095191_3df73e9061_fe923533c0$17(final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer, final com.ixlerel.dev6618.app54804.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final com.ixlerel.dev6618.app54804.TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$5300(this.outer);
        // Title and description always come from the item, and only artist, album and year come
        // from the looked-up track info.
        this.outer.trackInfoTitle = this.item.title;

        // A null result clears artist, album and year to empty strings so the dialog shows no
        // values left from an earlier track.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;

        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$5500(this.outer);
        // Dialog 2 is shown only after every field is filled and showingTrackInfo is set, so it
        // reads complete values.
        this.outer.showDialog(2);
    }
}
