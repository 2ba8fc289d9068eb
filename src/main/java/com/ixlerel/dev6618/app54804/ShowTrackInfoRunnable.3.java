/*
 * Shows the track info dialog for an item using only its title and description, with artist,
 * album, year and shoutcast cleared. It removes dialog 3, enables the track info option and
 * refreshes the UI before filling the owner's fields, then sets showingTrackInfo and shows dialog
 * 2.
 */
package com.ixlerel.dev6618.app54804;

final class ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1578093837_fb5adb0a75_11efefdeaa owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	public final void run() {
        // enable track info menu item
        owner.removeDialog(3);
        owner.enableTrackInfoOption();
        owner.updateUiInfo();
        
        owner.trackInfoTitle = item.title;
        
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";

        owner.trackInfoShoutcast = "";
        
        owner.trackInfoDescription = item.description;
        owner.getTrackInfoStatusMsg();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
	}
	
}
