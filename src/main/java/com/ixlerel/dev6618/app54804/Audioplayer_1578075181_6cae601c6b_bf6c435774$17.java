/*
 * Fills the owner's track info fields for one audio item when a track info lookup finishes, then
 * shows dialog 2. Dialog 3 is removed and access$5300 runs first. Title and URL always come from
 * the item. Artist, album and genre come from the lookup, or become empty strings when it returned
 * null, and the comment is always cleared. All fields are set before access$5100, trackInfoShown,
 * access$5500 and showDialog(2) run.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578075181_6cae601c6b_bf6c435774$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1578075181_6cae601c6b_bf6c435774 owner;

    Audioplayer_1578075181_6cae601c6b_bf6c435774$17(Audioplayer_1578075181_6cae601c6b_bf6c435774 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$5100(this.owner);
        this.owner.trackInfoShown = true;
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
