package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$18 implements Runnable {

    final AudioItem audioItem;
    final Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner;

    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$18(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.access$5300(owner);
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.access$5500(owner);
        owner.trackTitle = audioItem.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = audioItem.url;
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.access$5100(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

}
