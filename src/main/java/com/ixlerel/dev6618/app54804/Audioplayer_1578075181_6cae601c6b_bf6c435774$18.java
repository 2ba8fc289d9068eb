/*
 * Runs the same dialog sequence as the lookup callback, but fills only the item's title and URL
 * and sets artist, album, genre and comment to empty strings. Unlike the callback, it calls
 * access$5500 before any field is filled rather than after trackInfoShown is set.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578075181_6cae601c6b_bf6c435774$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1578075181_6cae601c6b_bf6c435774 owner;

    Audioplayer_1578075181_6cae601c6b_bf6c435774$18(Audioplayer_1578075181_6cae601c6b_bf6c435774 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$5300(this.owner);
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$5500(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1578075181_6cae601c6b_bf6c435774.access$5100(this.owner);
        this.owner.trackInfoShown = true;
        this.owner.showDialog(2);
    }
}
