/*
 * Fills the owner's track info fields when track info for one AudioItem arrives, then shows dialog
 * 2 in place of dialog 3. Title and description always come from the item, while artist, album and
 * year come from trackInfo, or become empty strings when it is null; the Shoutcast field is always
 * cleared.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577664572_9c98e7df79_ad86244142$17 implements TrackInfoListener {
    final Audioplayer_1577664572_9c98e7df79_ad86244142 owner;
    final AudioItem item;

    Audioplayer_1577664572_9c98e7df79_ad86244142$17(final Audioplayer_1577664572_9c98e7df79_ad86244142 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$5300(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        }
        else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$5100(this.owner);
        // All fields are set before this flag and showDialog(2). Here access$5500 runs after the
        // flag is set, while the Runnable variant calls it before filling the fields.
        this.owner.showingTrackInfo = true;
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
