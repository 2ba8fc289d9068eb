/*
 * Shows dialog 2 for a captured item using only its title and description, with artist, album,
 * year and shoutcast cleared, after removing dialog 3.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578070005_eb8826f971_e54a52267a$18 implements Runnable {
    final Audioplayer_1578070005_eb8826f971_e54a52267a this$0;
    final com.ixlerel.dev6618.app54804.AudioItem val$item;

    Audioplayer_1578070005_eb8826f971_e54a52267a$18(Audioplayer_1578070005_eb8826f971_e54a52267a activity,
                                                    AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$5300(this.this$0);
        // Here access$5500 runs before the fields are assigned, while the track-info listener
        // calls it after them.
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1578070005_eb8826f971_e54a52267a.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
