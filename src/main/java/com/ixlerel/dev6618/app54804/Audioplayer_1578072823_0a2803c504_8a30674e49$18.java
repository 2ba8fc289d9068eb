/*
 * Shows the track-info dialog for an item with only its title and description. Artist, album, year
 * and the Shoutcast field are blanked, after dialog 3 is removed and the owner's cached info is
 * cleared.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578072823_0a2803c504_8a30674e49$18
  implements Runnable
{
  final Audioplayer_1578072823_0a2803c504_8a30674e49 owner;
  final AudioItem item;
  
  Audioplayer_1578072823_0a2803c504_8a30674e49$18(Audioplayer_1578072823_0a2803c504_8a30674e49 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayer;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Audioplayer_1578072823_0a2803c504_8a30674e49.clearTrackInfoCache(this.owner);
    // Listeners are notified here, before the new values are assigned and before showingTrackInfo
    // is set.
    Audioplayer_1578072823_0a2803c504_8a30674e49.notifyTrackInfoChanged(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    Audioplayer_1578072823_0a2803c504_8a30674e49.updateTrackInfoFields(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
