/*
 * Shows the same track info dialog as the listener variant, but with only the item's title and
 * description, and every other field set to an empty string. It removes dialog 3 and calls
 * access$5300 and access$5500 before filling the fields, then calls access$5100, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577664572_9c98e7df79_ad86244142$18 implements Runnable {
    final Audioplayer_1577664572_9c98e7df79_ad86244142 owner;
    final AudioItem item;

    Audioplayer_1577664572_9c98e7df79_ad86244142$18(final Audioplayer_1577664572_9c98e7df79_ad86244142 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$5300(this.owner);
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$5500(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1577664572_9c98e7df79_ad86244142.access$5100(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
