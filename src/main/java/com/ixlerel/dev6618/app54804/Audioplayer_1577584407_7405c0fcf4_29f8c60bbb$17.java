package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$17 implements TrackInfoListener {

    final AudioItem audioItem;
    final Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner;

    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$17(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.access$5300(owner);
        owner.trackTitle = audioItem.title;
        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackGenre = info.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackUrl = audioItem.url;
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.access$5100(owner);
        // The ready flag is set before dialog 2 is shown, so the dialog can read the fields.
        owner.trackInfoReady = true;
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.access$5500(owner);
        owner.showDialog(2);
    }

}
