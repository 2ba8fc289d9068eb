/*
 * Fills the owner's track info fields and opens dialog 2. Title and description come from the
 * item; artist, album and year come from trackInfo, or become empty strings when it is null; the
 * shoutcast field is always cleared.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoLoadedCallback implements
		TrackInfoCallback {

	final Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner;
	final AudioItem item;

	TrackInfoLoadedCallback(Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {

        // enable track info menu item
        owner.removeDialog(3);
        owner.enableTrackInfoOption();

        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {

            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";

        }
        
        // no shoutcast info
        owner.trackInfoShoutcast = "";
        
        owner.trackInfoDescription = item.description;
        owner.getTrackInfoStatusMsg();
        owner.showingTrackInfo = true;
        // The UI is refreshed here only after the fields are set, whereas ShowTrackInfoRunnable
        // refreshes it before.
        owner.updateUiInfo();
        owner.showDialog(2);
		
	}
	
}
